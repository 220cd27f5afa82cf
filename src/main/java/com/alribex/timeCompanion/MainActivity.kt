/*
 * Launcher entry point, a plain FlutterActivity with no native additions.
 */
package com.alribex.timeCompanion

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
