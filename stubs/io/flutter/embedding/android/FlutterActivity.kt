// Stand-in for Flutter's FlutterActivity: the Flutter engine and the app's Dart UI are a host that
// this project does not rebuild, so the app's activity is a plain Activity here.
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
