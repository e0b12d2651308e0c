// Stand-in for the Etap SDK's click URL listener type (com.briratia.IUrlAnalysisListener); only its type is used.
package com.briratia;

public interface IUrlAnalysisListener {
}
