// Stand-in for the licensed native PDF renderer's VPage (a page as laid out in the view).
package com.radaee.view;

public class VPage { }
