package com.alsator.p865.valueObjects;

import jalredor.FTResponse;
import jalredor.valueObjects.FTResponseResource;

import java.util.ArrayList;

/**
 * Class containing the request of the user.
 */
public class RequestUser extends RequestBase
{
    /**
     * Class containing the user response from the server.
     */
    public class ResponseUser extends FTResponse
    {
        /**
         * The status code if the user is nullified.
         */
        public static final int StatusCodeIsNullified = 1;
        /**
         * The status code if there are no projects available.
         */
        public static final int StatusCodeNoProjectsAvailable = 2;

        public Integer getUserId()
        {
            // The user id is read from the key "Id", not "UserId".
            return getPropertyInteger("Id");
        }

        public void setUserId(Integer value)
        {
            setProperty("Id", value);
        }

        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        public void setIdentifier(String value)
        {
            setProperty("Identifier", value);
        }

        /**
         * Read only; there is no setter for RoleId.
         */
        public Integer getRoleId()
        {
            return getPropertyInteger("RoleId");
        }

        public boolean getIsConfirmed()
        {
            return getPropertyBoolean("IsConfirmed");
        }

        public void setIsConfirmed(boolean value)
        {
            setProperty("IsConfirmed", value);
        }

        /**
         * Read only; there is no setter for IsDeleted.
         */
        public boolean getIsDeleted()
        {
            return getPropertyBoolean("IsDeleted");
        }

        public FTResponseResource getPhoto()
        {
            return (FTResponseResource)getProperty("Photo");
        }

        public void setPhoto(FTResponseResource value)
        {
            setProperty("Photo", value);
        }

        /**
         * Gets the projects.
         * @return The projects.
         */
        public ArrayList<ResponseProject> getProjects()
        {
            // Read only; there is no setter for Projects.
            return (ArrayList<ResponseProject>)getProperty("Projects");
        }

        /**
         * Gets the metadatas.
         * @return The metadatas.
         */
        public ArrayList<ResponseMetadata> getMetadatas()
        {
            return (ArrayList<ResponseMetadata>)getProperty("Metadatas");
        }

        public void setMetadatas(ArrayList<ResponseMetadata> value)
        {
            setProperty("Metadatas", value);
        }

        /**
         * Gets the questions.
         * @return The questions.
         */
        public ArrayList<ResponseQuestion> getQuestions()
        {
            return (ArrayList<ResponseQuestion>)getProperty("Questions");
        }

        public void setQuestions(ArrayList<ResponseQuestion> value)
        {
            setProperty("Questions", value);
        }
    }

    /**
     * Class containing the user information for a project.
     */
    public class ResponseProject extends FTResponse
    {
        /**
         * Gets the project identifier.
         * @return The project identifier if it exists.
         */
        public Integer getProjectId()
        {
            // The project id is read from the key "Id".
            return getPropertyInteger("Id");
        }

        /**
         * Gets the identifier.
         * @return The identifier when it exists.
         */
        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        /**
         * Gets the name.
         * @return The name if it exists.
         */
        public String getName()
        {
            return getPropertyString("Name");
        }

        /**
         * Gets when the project starts.
         * @return A timestamp with the start time.
         */
        public Integer getStartsOn()
        {
            return getPropertyInteger("StartsOn");
        }

        /**
         *  Gets when the project ends.
         * @return The end time of the project.
         */
        public Integer getEndsOn()
        {
            return getPropertyInteger("EndsOn");
        }

        /**
         * Gets the color.
         * @return A string with the first color.
         */
        public String getColor1()
        {
            // Color1 and Color2 are returned as raw strings.
            return getPropertyString("Color1");
        }

        /**
         * Gets the color.
         * @return A string with the second color.
         */
        public String getColor2()
        {
            return getPropertyString("Color2");
        }

        /**
         * Gets the location.
         * @return The location of the project.
         */
        public String getLocation()
        {
            return getPropertyString("Location");
        }

        /**
         * Gets a value indicating whether this instance supports gamification.
         * @return <b>true</b> if this instance supports gamification; otherwise not.
         */
        public boolean getSupportsGamification()
        {
            return getPropertyBoolean("SupportsGamification");
        }

        /**
         * Gets a value indicating whether this instance supports QR code.
         * @return <b>true</b> if this instance supports QR code; otherwise not.
         */
        public boolean getSupportsQRCode()
        {
            return getPropertyBoolean("SupportsQRCode");
        }
    }

    /**
     * Class containing the metadata.
     */
    public class ResponseMetadata extends FTResponse
    {
        /**
         * The metadata id is null when the key is absent.
         */
        public Integer getId()
        {
            return getPropertyInteger("Id");
        }

        public void setId(Integer value)
        {
            setProperty("Id", value);
        }

        public String getName()
        {
            return getPropertyString("Name");
        }

        public String getValue()
        {
            return getPropertyString("Value");
        }

        public void setValue(String value)
        {
            setProperty("Value", value);
        }
    }

    /**
     * Response containing the question.
     */
    public class ResponseQuestion extends FTResponse
    {
        /**
         * Gets the type identifier.
         * @return The type identifier if there is one.
         */
        public Integer getTypeId()
        {
            return getPropertyInteger("TypeId");
        }

        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        /**
         * Sets the identifier of the question.
         * @param value The identifier of the question.
         */
        public void setIdentifier(String value)
        {
            setProperty("Identifier", value);
        }

        /**
         * Gets the text.
         * @return The text of the question.
         */
        public String getText()
        {
            return getPropertyString("Text");
        }

        /**
         * Gets the condition.
         * @return A string with the condition.
         */
        public String getCondition()
        {
            return getPropertyString("Condition");
        }

        /**
         * Gets the answer.
         */
        public String getAnswer()
        {
            return getPropertyString("Answer");
        }

        /**
         * Gets the select type id.
         */
        public Integer getSelectTypeId()
        {
            // Widened from getPropertyInt, so it never returns null, unlike getTypeId.
            return getPropertyInt("SelectTypeId");
        }

        /**
         * Sets the answer.
         * @param value The value.
         */
        public void setAnswer(String value)
        {
            setProperty("Answer", value);
        }

        /**
         * Gets the answers.
         */
        public ArrayList<ResponseQuestionAnswer> getAnswers()
        {
            return (ArrayList<ResponseQuestionAnswer>)getProperty("Answers");
        }

        /**
         * Sets the answers.
         */
        public void setAnswers(ArrayList<ResponseQuestionAnswer> value)
        {
            setProperty("Answers", value);
        }

        /**
         * Gets the date type identifier.
         */
        public Integer getDateTypeId()
        {
            // Widened from getPropertyInt, so it never returns null.
            return getPropertyInt("DateTypeId");
        }

        /**
         * Gets the keyboard type identifier.
         */
        public Integer getKeyboardTypeId()
        {
            // Widened from getPropertyInt, so it never returns null.
            return getPropertyInt("KeyboardTypeId");
        }

        /**
         * Gets the input type identifier.
         */
        public Integer getInputTypeId()
        {
            // Widened from getPropertyInt, so it never returns null.
            return getPropertyInt("InputTypeId");
        }
    }

    /**
     * Response question answer.
     */
    public class ResponseQuestionAnswer extends FTResponse
    {
        /**
         * Gets the identifier of the answer.
         */
        public String getIdentifier()
        {
            return getPropertyString("Identifier");
        }

        /**
         * Sets the identifier of the answer.
         */
        public void setIdentifier(String value)
        {
            setProperty("Identifier", value);
        }

        /**
         * Gets the text.
         */
        public String getText()
        {
            return getPropertyString("Text");
        }
    }
}
