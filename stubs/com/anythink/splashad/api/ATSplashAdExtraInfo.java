// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
