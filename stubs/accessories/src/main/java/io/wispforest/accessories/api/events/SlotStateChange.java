/** Stand-in for Accessories' SlotStateChange: how a slot's stack changed. */
package io.wispforest.accessories.api.events;

public enum SlotStateChange { MUTATION, REPLACEMENT }
