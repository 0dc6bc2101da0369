// Stand-in for the licensed native PDF renderer's Page; only its Annotation type is named.
package com.radaee.pdf;

public class Page {
    public static class Annotation { }
}
