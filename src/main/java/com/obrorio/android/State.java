/*
 * Holds the player's profile: age, level, gender, payer profile, per-currency balances and custom
 * params, each read or changed under the object's lock. ObrorioEvent.report calls addTo to copy
 * all of it into every report, so a value set here shows in the next event sent. The two enums map
 * ints to constants and carry the text each one is reported as.
 */
package com.obrorio.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's state, kept in memory and sent with every event report.
 */
public class State
{
	public enum Gender
	{
		UNKNOWN(0, 'u'), MALE(1, 'm'), FEMALE(2, 'f');

		private final int intValue;
		private final char configChar;

		Gender(int intValue, char configChar)
		{
			this.intValue = intValue;
			this.configChar = configChar;
		}

		public int getIntValue()
		{
			return this.intValue;
		}

		public char getConfigChar()
		{
			return this.configChar;
		}

		/**
		 * A linear search over the constants: 1 gives MALE, while an int with no constant, such as
		 * 5, throws instead of falling back to UNKNOWN.
		 */
		public static Gender resolve(int intValue)
		{
			for(Gender gender : values())
			{
				if(gender.intValue == intValue) return gender;
			}
			throw new IllegalArgumentException("No gender " + intValue);
		}
	}

	public enum PayerProfile
	{
		UNKNOWN(0, "unknown"), NON_PAYER(1, "non_payer"), PAYER(2, "payer");

		private final int intValue;
		private final String value;

		PayerProfile(int intValue, String value)
		{
			this.intValue = intValue;
			this.value = value;
		}

		public int getIntValue()
		{
			return this.intValue;
		}

		public String getValue()
		{
			return this.value;
		}

		public static PayerProfile resolve(int intValue)
		{
			for(PayerProfile profile : values())
			{
				if(profile.intValue == intValue) return profile;
			}
			throw new IllegalArgumentException("No payer profile " + intValue);
		}
	}

	/**
	 * These are null until set, so addTo puts null and the report's query leaves them out.
	 */
	private Integer age;
	private Integer level;
	private Gender gender = Gender.UNKNOWN;
	private PayerProfile payerProfile = PayerProfile.UNKNOWN;
	/**
	 * Amounts are kept as decimal strings: setBalance("gold", 30) stores "30", which is later sent
	 * as balance_gold=30.
	 */
	private final Map<String, String> balances = new LinkedHashMap<String, String>();
	private final Map<String, String> customParams = new LinkedHashMap<String, String>();

	public synchronized Integer getAge()
	{
		return this.age;
	}

	public synchronized void setAge(int age)
	{
		this.age = age;
	}

	public synchronized Integer getLevel()
	{
		return this.level;
	}

	public synchronized void setLevel(int level)
	{
		this.level = level;
	}

	public synchronized Gender getGender()
	{
		return this.gender;
	}

	public synchronized void setGender(Gender gender)
	{
		this.gender = gender;
	}

	public synchronized PayerProfile getPayerProfile()
	{
		return this.payerProfile;
	}

	public synchronized void setPayerProfile(PayerProfile payerProfile)
	{
		this.payerProfile = payerProfile;
	}

	public synchronized void setBalance(String currency, int amount)
	{
		this.balances.put(currency, "" + amount);
	}

	public synchronized Map<String, String> allBalances()
	{
		return new LinkedHashMap<String, String>(this.balances);
	}

	public synchronized void setCustomParam(String name, String value)
	{
		this.customParams.put(name, value);
	}

	public synchronized Map<String, String> allCustomParams()
	{
		return new LinkedHashMap<String, String>(this.customParams);
	}

	/**
	 * This only builds the event from the given values and reads nothing from this state.
	 */
	public ObrorioEvent eventLowBalance(String currencyName, int amount, int requiredAmount)
	{
		return Obrorio.build("state.low_balance", "currency_name", currencyName, "amount", amount,
				"required_amount", requiredAmount);
	}

	// Adds the state to a report: age and level where set, each balance and custom param.
	synchronized void addTo(Map<String, Object> report)
	{
		report.put("age", this.age);
		report.put("level", this.level);
		// Gender goes out as its one letter and the payer profile as its word, not as their int
		// values.
		report.put("gender", this.gender.getConfigChar());
		report.put("payer_profile", this.payerProfile.getValue());
		for(Map.Entry<String, String> balance : this.balances.entrySet())
		{
			// The prefixes keep balances and custom params apart from each other and from the
			// fixed keys, so a custom param named level is sent as custom_level and doesn't
			// overwrite level.
			report.put("balance_" + balance.getKey(), balance.getValue());
		}
		for(Map.Entry<String, String> param : this.customParams.entrySet())
		{
			report.put("custom_" + param.getKey(), param.getValue());
		}
	}
}
