// Stand-in for China Mobile's one-key sign-in authorization page (a sign-in service, not
// rebuilt). The app only checks for it by type, to leave the page's colors alone in night mode.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
