// Stand-in for authlib's Property: one named profile property.
package com.mojang.authlib.properties;

public record Property(String name, String value) {}
