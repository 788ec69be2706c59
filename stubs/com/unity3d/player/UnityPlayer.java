// Stand-in for Unity's player, the host program that loads this plug-in: there is no Android
// activity here, and each message to a game object is printed as one line.
package com.unity3d.player;

public class UnityPlayer {

	public static Object currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println("[Unity]: " + gameObject + "." + methodName + "(\"" + message + "\")");
	}
}
