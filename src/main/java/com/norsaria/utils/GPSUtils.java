/*
 * Maps a GPS accuracy value to a 1–5 quality level and gives the great-circle distance between two
 * latitude/longitude points.
 */
package com.norsaria.utils;

public class GPSUtils  
{
  private static double deg2rad(double deg)
  {
      return (deg * Math.PI / 180d);
  }
  
  /**
   * Smaller accuracy values give higher levels: for example, 12.5 falls in the 10–20 band and
   * gives 3; 30 or more, or NaN, keeps the default 1.
   */
  public static int getGPSStatus(float gpsAcurrancy){
	  int status = 1;
	  if(gpsAcurrancy < 5){
		  status = 5;
	  } else if(gpsAcurrancy >= 5 && gpsAcurrancy <10){
		  status = 4;
	  } else if(gpsAcurrancy >= 10 && gpsAcurrancy < 20){
		  status = 3;
	  } else if(gpsAcurrancy >= 20 && gpsAcurrancy < 30){
		  status = 2;
	  }
	  return status;
  }
  
  public static double distance(double fLatitude, double fLongitude, double sLatitude, 
          double sLongitude)
  {
      // The radius is in metres, so the returned distance is in metres.
      int nEarthRadius = 6378137;

      double fLat = deg2rad(fLatitude);
      double fLng = deg2rad(fLongitude);
      double sLat = deg2rad(sLatitude);
      double sLng = deg2rad(sLongitude);

      double dlng = sLng - fLng;
      double dlat = sLat - fLat;
      // Haversine term: the square of half the chord length between the points, from 0 to 1.
      double fResult = Math.sin(dlat / 2) * Math.sin(dlat / 2)
              + Math.cos(fLat) * Math.cos(sLat) * (Math.sin(dlng / 2) * Math.sin(dlng / 2));
      // Turns that term into the central angle in radians.
      double fDistanceTmp = 2 * Math.atan2(Math.sqrt(fResult),
      Math.sqrt(1 - fResult));

      return nEarthRadius * fDistanceTmp;
  }
}
