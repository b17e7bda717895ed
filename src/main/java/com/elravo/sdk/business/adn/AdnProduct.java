package com.elravo.sdk.business.adn;

/**
 * One ad source of a request, as the fetch nodes drive it: price it, load it, tell it the bid's
 * outcome and hand on its ad. The members are IAdn's; BaseAdn implements it.
 */
public interface AdnProduct extends IAdn {
}
