package com.example.constants;

/**
 * Values shared by every screen: the backend's address and the logged-in teacher's profile, filled
 * in by login and the profile screens.
 */
public class constants {
	// The backend; by default the stand-in stubs/server on this machine.
	public static String IP = "http://127.0.0.1:8080";

	public static String user;
	public static String address;
	public static String category;
	public static String name;
	public static String subject;
	public static String sex;
	public static String teachingtime;
	public static String certify;
	public static String price;
	public static String video;
	public static double rating;

	// Set by the location screen when the teacher chooses a place.
	public static LatLng currentLocation;

	public static class LatLng {
		public double latitude;
		public double longitude;

		public LatLng(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
}
