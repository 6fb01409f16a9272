package com.alsator.p865.valueObjects;

/**
 * Messages sent as notifications; told apart only by its class.
 */
public class ContainerNotifications extends ContainerMessages
{

}
