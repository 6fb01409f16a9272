package com.alsator.p865.valueObjects;

/**
 * Folder of sessions shown by day (content type "SessionFolder"); told apart only by its class.
 */
public class ContainerSessionFolder extends ContainerFolder
{

}
