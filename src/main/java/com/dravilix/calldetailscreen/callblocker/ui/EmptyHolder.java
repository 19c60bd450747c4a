/*
 * A package-private class with no fields, methods or constructors.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

class EmptyHolder {
}
