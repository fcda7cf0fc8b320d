/*
 * Connects Unity's int- and String-based calls to UnityObrorio.state. Ints are converted to enum
 * values on the way in and back to ints on the way out. GameEvent and CommerceEvent route their
 * level and payer-profile accessors through here.
 */
package com.obrorio.android.unity;

/**
 * Static bridge from Unity to UnityObrorio.state. Setters only print exceptions. Getters return
 * -1 on failure, except gender and payer profile, which fall back to UNKNOWN.
 */
public class State
{
	private static final String TAG = "UnityObrorio.State";

	public static void staticSetAge(int age)
	{
		try { UnityObrorio.state.setAge(age); }
		catch(Exception e) { e.printStackTrace(); }
	}

	public static int staticGetAge()
	{
		try { return UnityObrorio.state.getAge(); }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static void staticSetLevel(int level)
	{
		try { UnityObrorio.state.setLevel(level); }
		catch(Exception e) { e.printStackTrace(); }
	}

	public static int staticGetLevel()
	{
		try { return UnityObrorio.state.getLevel(); }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static void staticSetGender(int gender)
	{
		// Gender.resolve turns the int into a Gender before it is stored; an exception from either
		// step is only printed.
		try { UnityObrorio.state.setGender(com.obrorio.android.State.Gender.resolve(gender)); }
		catch(Exception e) { e.printStackTrace(); }
	}

	public static int staticGetGender()
	{
		try { return UnityObrorio.state.getGender().getIntValue(); }
		catch(Exception e) { e.printStackTrace(); }
		// This line is reached only after an exception, so a failed read returns the same int as
		// an unknown gender.
		return com.obrorio.android.State.Gender.UNKNOWN.getIntValue();
	}

	public static void staticSetPayerProfile(int payerProfile)
	{
		try { UnityObrorio.state.setPayerProfile(com.obrorio.android.State.PayerProfile.resolve(payerProfile)); }
		catch(Exception e) { e.printStackTrace(); }
	}

	public static int staticGetPayerProfile()
	{
		try { return UnityObrorio.state.getPayerProfile().getIntValue(); }
		catch(Exception e) { e.printStackTrace(); }
		return com.obrorio.android.State.PayerProfile.UNKNOWN.getIntValue();
	}

	public static void staticSetBalance(int amount, String currency)
	{
		// Parameters are reordered here: Unity passes the amount first, while setBalance takes the
		// currency first.
		try { UnityObrorio.state.setBalance(currency, amount); }
		catch(Exception e) { e.printStackTrace(); }
	}

	public static int staticEventLowBalance(String currencyName, int amount, int requiredAmount)
	{
		// The low-balance event is built from state rather than from a builder class, then
		// registered like the other events; on an exception, -1 is returned.
		try { return UnityObrorio.registerEvent(UnityObrorio.state.eventLowBalance(currencyName, amount, requiredAmount)) ; }
		catch(Exception e) { e.printStackTrace(); }
		return -1;
	}

	public static void staticSetCustomParamValue(String name, String value)
	{
		try { UnityObrorio.state.setCustomParam(name, value); }
		catch(Exception e) { e.printStackTrace(); }
	}

	public static String staticBalances()
	{
		// formatUnityMessage turns allBalances into a Unity-ready string; on any exception the
		// caller gets null, not an empty string.
		try { return UnityObrorio.formatUnityMessage(UnityObrorio.state.allBalances()); }
		catch(Exception e) { e.printStackTrace(); }
		return null;
	}

	public static String staticCustomParams()
	{
		try { return UnityObrorio.formatUnityMessage(UnityObrorio.state.allCustomParams()); }
		catch(Exception e) { e.printStackTrace(); }
		return null;
	}
}
