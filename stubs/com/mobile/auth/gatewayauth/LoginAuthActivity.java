// Stand-in for the carrier one-key sign-in SDK's own authorization page (a sign-in service, not
// rebuilt). The app only checks for it by type, to leave the page's colors alone in night mode.
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
