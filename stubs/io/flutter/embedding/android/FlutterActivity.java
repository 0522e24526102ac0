// Stand-in for the Flutter engine (not served anywhere this build reaches): a plain Activity that
// builds an engine, lets the app configure it, and hands activity results to the plugins. There
// is no renderer: its content is an empty frame that platform views are shown in.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getActivityControlSurface().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
