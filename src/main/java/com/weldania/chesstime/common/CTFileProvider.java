package com.weldania.chesstime.common;

import android.support.v4.content.FileProvider;

/** Extends the FileProvider class for this application. */
public class CTFileProvider extends FileProvider {
}
