/*
 * Prints every Unity message produced by launch plus Init instead of asserting on them. It fails
 * only if launch or Init throws.
 */
package com.lanbevex.mu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Unity engine's part and no more. Android launches the game's main activity
 * (create, start, resume), the game calls Init() as it does at start, and this prints what Unity
 * received. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		CommonBaseActivity activity = UnityHost.launch();
		activity.Init();
		System.out.println("Unity received:");
		for (String message : UnityHost.received())
		{
			System.out.println("  " + message);
		}
	}
}
