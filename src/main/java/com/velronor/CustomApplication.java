package com.velronor;

import android.app.Application;

/**
 * The app's Application, named in the manifest.
 */
public class CustomApplication extends Application {
}
