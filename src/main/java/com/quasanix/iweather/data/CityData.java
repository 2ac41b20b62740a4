/*
 * Fixed-size array of City id/name pairs; initCity sets the count first, then addCity fills slots
 * in order.
 */
package com.quasanix.iweather.data;

public class CityData
{
     private City[] lcity;
     private int i = 0;

     public void initCity(int count){
         lcity = new City[count];
     }

     public City[] getCitys(){
         return lcity;
     }

     public void addCity(City c){
          lcity[i] = c;
          i++;
     }

     public class City
     {
       public String cid;
       public String cname;
     }
}
