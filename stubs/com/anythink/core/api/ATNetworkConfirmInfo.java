// Stand-in for the TopOn/Taku ad SDK (com.anythink): plain, no real ads.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
