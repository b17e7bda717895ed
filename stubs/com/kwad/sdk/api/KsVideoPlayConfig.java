// Stand-in for the Kuaishou ads SDK, which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
}
