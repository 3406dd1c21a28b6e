// Stand-in for the second PDF renderer's document view manager (com.adobe.reader), which no
// registry serves here; the app only hands it on.
package com.adobe.reader;

public class ARDocViewManager {
}
