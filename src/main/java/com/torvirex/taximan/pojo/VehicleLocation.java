/*
 * Plain data holder for a vehicle's position, two status integers and car number.
 */
package com.torvirex.taximan.pojo;

public class VehicleLocation {
    public long vehicleId;
    public float latitude;
    public float longitude;
    public int login_status;
  public int in_order;
    public String carNumber;
}
