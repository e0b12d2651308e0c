// Stand-in for the Etap SDK's list ad listener (com.briratia.IListAdListener): told of a shown list.
package com.briratia;

import java.util.List;

public interface IListAdListener extends IAdListener {
    void onAdShowed(List<Ad> ads);
}
