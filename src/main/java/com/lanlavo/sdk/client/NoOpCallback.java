/*
 * Single shared BlePrinter.Callback that overrides nothing; the private constructor keeps INSTANCE
 * the only instance.
 */
package com.lanlavo.sdk.client;

import app.printer.bluetooth.BlePrinter;

public final class NoOpCallback implements BlePrinter.Callback {

  public static final NoOpCallback INSTANCE = new NoOpCallback();

  private NoOpCallback() {
  }
}
