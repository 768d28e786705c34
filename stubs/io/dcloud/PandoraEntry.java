package io.dcloud;

import android.app.Activity;

/** Stand-in for the uni-app runtime's entry activity, which starts the app's pages. */
public class PandoraEntry extends Activity {
}
