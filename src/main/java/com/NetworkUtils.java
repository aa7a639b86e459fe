package com;

public class NetworkUtils {

	/** Where the list of promoted apps is fetched from; the system property apps.url sets it */
	public static String apiUrl = System.getProperty("apps.url", "http://localhost:8089/apps.json");
}
