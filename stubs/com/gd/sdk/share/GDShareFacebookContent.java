// Stand-in for the game SDK's share content (outside code that can't be had).
package com.gd.sdk.share;

public class GDShareFacebookContent {
}
