// Stands in for ShareSDK's OnekeyShareTheme, part of an outside share service that is not rebuilt
// here.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
