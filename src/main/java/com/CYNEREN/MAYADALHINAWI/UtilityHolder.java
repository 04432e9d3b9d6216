/*
 * Has no members; the byte constructor ignores its argument and delegates to the private one.
 */
package com.CYNEREN.MAYADALHINAWI;

public final class UtilityHolder
{
   private UtilityHolder()
   {
   }

   UtilityHolder(byte marker)
   {
      this();
   }

}
