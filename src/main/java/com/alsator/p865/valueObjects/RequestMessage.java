package com.alsator.p865.valueObjects;

import jalredor.FTResponse;
import jalredor.valueObjects.FTResponseResource;

import java.util.HashMap;

/**
 * Request message.
 */
public class RequestMessage extends RequestBase
{
    /**
     * Gets the message.
     * @return The message if there is one.
     */
    public ResponseMessage getMessage()
    {
        // Unchecked cast to the inner ResponseMessage type.
        return (ResponseMessage)getProperty("Message");
    }

    /**
     * Sets the message.
     * @param value The message.
     */
    public void setMessage(ResponseMessage value)
    {
        setProperty("Message", value);
    }

    /**
     * Class containing the response message.
     */
    public class ResponseMessage extends FTResponse
    {
        /**
         * Flag that indicates if the message is read or not.
         */
        private boolean _isRead;

        /**
         * Gets the message identifier.
         * @return The message identifier.
         */
        public int getMessageId()
        {
            return getPropertyInt("MessageId");
        }

        /**
         * Sets the message identifier.
         * @param value The identifier.
         */
        public void setMessageId(int value)
        {
            setPropertyInt("MessageId", value);
        }

        /**
         * Gets the additional identifier.
         * @return The identifier.
         */
        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        /**
         * Sets the additional  identifier.
         * @param value The identifier of the additional value.
         */
        public void setIdentifier(String value)
        {
            setPropertyString("Identifier", value);
        }

        /**
         * Gets a value indicating whether this instance is deleted.
         * @return <b>true</b> if this instance is deleted; otherwise not.
         */
        public boolean getIsDeleted()
        {
            return getPropertyBoolean("IsDeleted");
        }

        /**
         * Gets the sender identifier.
         * @return The identifier.
         */
        public int getUserId()
        {
            // Sender identifier, stored under the key "Sender", not "UserId".
            return getPropertyInt("Sender");
        }

        /**
         * Sets the user identifier (the sender).
         * @param value The user identifier.
         */
        public void setUserId(int value)
        {
            setPropertyInt("Sender", value);
        }

        /**
         * Gets the receiver identifier.
         * @return The receiver user/bot.
         */
        public String getTargetIdentifier()
        {
            // The receiver is a string and may name a user or a bot, unlike the sender, which is
            // an int.
            return getPropertyString("Receiver");
        }

        /**
         * Sets the receiver identifier.
         * @param value The receiver identifier.
         */
        public void setTargetIdentifier(String value)
        {
            setPropertyString("Receiver", value);
        }

        /**
         * Null when the receiver role is not present.
         */
        public Integer getReceiverRoleId()
        {
            return getPropertyInteger("ReceiverRoleId");
        }

        public void setReceiverRoleId(Integer value)
        {
            setProperty("ReceiverRoleId", value);
        }

        /**
         * Null when the sender role is not present.
         */
        public Integer getSenderRoleId()
        {
            return getPropertyInteger("SenderRoleId");
        }

        public void setSenderRoleId(Integer value)
        {
            setProperty("SenderRoleId", value);
        }

        /**
         * Gets a value indicating when this instance is created.
         * @return The creation timestamp.
         */
        public int getCreatedOn()
        {
            return getPropertyInt("CreatedOn");
        }

        /**
         * Sets when the message is created.
         * @param value The timestamp of when the message is created.
         */
        public void setCreatedOn(int value)
        {
            setPropertyInt("CreatedOn", value);
        }

        /**
         * Gets a value indicating when the message takes effect.
         * @return The time that this message takes effect.
         */
        public int getVisibleFrom()
        {
            // The time the message becomes visible, as an int timestamp.
            return getPropertyInt("VisibleFrom");
        }

        /**
         * Sets when the message takes effect.
         * @param value The start time for when the message is visible.
         */
        public void setVisibleFrom(int value)
        {
            setPropertyInt("VisibleFrom", value);
        }

        /**
         * Gets the text.
         * @return The text if there is one.
         */
        public String getText()
        {
            return getPropertyString("Text");
        }

        /**
         * Sets the text.
         * @param value The text.
         */
        public void setText(String value)
        {
            setPropertyString("Text", value);
        }

        /**
         * Gets the resource.
         * @return The resource if there is one.
         */
        public FTResponseResource getResource()
        {
            return (FTResponseResource)getProperty("Resource");
        }

        /**
         * Sets the resource.
         * @param value The resource.
         */
        public void setResource(FTResponseResource value)
        {
            setProperty("Resource", value);
        }

        /**
         * Gets the data.
         * @return The data if there is any.
         */
        public HashMap<String, Object> getData()
        {
            // Free-form data keyed by string; the values are left untyped.
            return (HashMap<String, Object>)getProperty("Data");
        }

        /**
         * Sets the data.
         * @param value The data.
         */
        public void setData(HashMap<String, Object> value)
        {
            setProperty("Data", value);
        }

        /**
         * Gets the flag that indicates whether this instance is read. Note: This property is not from server but
         * mobile application.
         * @return <b>true</b> if this instance is read; otherwise not.
         */
        public boolean getIsRead()
        {
            return _isRead;
        }

        /**
         * Sets a value indicating whether this instance is read. Note: This property is not from server but mobile
         * application.
         * @param value The value indicating whether this instance is read.
         */
        public void setIsRead(boolean value)
        {
            _isRead = value;
        }
    }
}
