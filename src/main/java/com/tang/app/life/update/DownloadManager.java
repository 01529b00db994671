/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tang.app.life.update;

public class DownloadManager {
}
