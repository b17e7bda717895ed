package com.norveza.marker;

/**
 * This interface declares no methods, so implementing it adds no obligations.
 */
public interface Marker {

}
