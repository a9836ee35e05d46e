// Stand-in for com.tapstream.sdk.Config of the Tapstream SDK, which no registry serves.
package com.tapstream.sdk;

public class Config {
}
