package com.solsalio.model;

/**
 * Stand-in for the ad SDK's promotion record, with the fields a report carries.
 */
public class Promotion {
	public String promoter;
	public String category;
	public int landingType;
	public int action;
	public String bid;
}
