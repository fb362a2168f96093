/*
 * Three write modes exist as shared constants compared by identity; the private constructor
 * ignores its label.
 */
package com.dratatix.util.csvHandling;

public class WriteBehavior {
  public static final WriteBehavior APPEND = new WriteBehavior("APPEND");
  public static final WriteBehavior REPLACE = new WriteBehavior("REPLACE");
  public static final WriteBehavior ERROR = new WriteBehavior("ERROR");
  
  private WriteBehavior(String s) {};
 
}
