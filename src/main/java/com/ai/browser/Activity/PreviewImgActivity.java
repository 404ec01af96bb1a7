/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.ai.browser.Activity;

public class PreviewImgActivity  {
}
