// Stand-in for the Etap SDK's ad config type (com.briratia.EtapAdConfig); only its type is used.
package com.briratia;

public class EtapAdConfig {
}
