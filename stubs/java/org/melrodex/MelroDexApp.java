/*
 * Stand-in for org.melrodex.MelroDexApp, the Application of the PDF viewer engine that
 * AplicacaoNuvem extends, because that engine can't be had here. Everything the app uses
 * (onCreate, onTerminate, attachBaseContext, the static "context") comes from BaseDroidApp
 * and android.app.Application.
 */
package org.melrodex;

import org.emdev.BaseDroidApp;

public class MelroDexApp extends BaseDroidApp {
}
