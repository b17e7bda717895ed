/*
 * Mutable holder of ProtoItem entries, and unlike the other holders it defines no toString.
 */
package com.norveza.personal.data

class ProtoList {
    var list: List<ProtoItem>? = null
}
