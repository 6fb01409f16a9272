/*
 * Builds the app's in-memory content tree for the signed-in user and reacts when that user or the
 * project changes. A load reads the project XML into a root container and drops containers whose
 * categories don't match the user's. It then resolves speakers, sessions, links, dates, colours
 * and resources, records the missing downloadable files, and rewrites this handler's timeline rows
 * in the database. Every registered container is kept in one map keyed by identifier, which the
 * later load, select and command methods all search. The constructor runs the first load and
 * registers listeners; propertyChange reloads when user metadata, authentication, login state or
 * the project timestamp changes.
 */
package com.alsator.p865.controller;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.alsator.p865.MainActivity;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerBeacon;
import com.alsator.p865.valueObjects.ContainerChatbot;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerInput;
import com.alsator.p865.valueObjects.ContainerChatbotAnswerStar;
import com.alsator.p865.valueObjects.ContainerChatbotConversation;
import com.alsator.p865.valueObjects.ContainerChatbotMessage;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerGallery;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.valueObjects.ContainerIPadHome;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerLanguage;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ContainerLocation;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerMap;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerPDF;
import com.alsator.p865.valueObjects.ContainerPhone;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerRecommendationsTile;
import com.alsator.p865.valueObjects.ContainerRoot;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSource;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerTimelineBase;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerVideo;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentContainer;
import content.ContentHandler;
import content.ContentProperty;
import content.ContentResource;
import content.IContentHandlerDataSource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as a BaseHandler for container loading, selection and relay commands, and as the data
 * source that ContentHandler asks to create a container for each XML type name.
 */
public class DataHandler extends BaseHandler 
implements IContentHandlerDataSource {

	/**
	 * Settings key for the persisted project timestamp. propertyChange writes it, and the end of
	 * each load reads it back into the project.
	 */
	private static final String SettingsKeyTimestamp = "ProjectTimestamp";
	
	//
	//
	//
	
	private HashMap<String, ContainerBase> _allContainers;
	/**
	 * Language container chosen by the last load, or null. It supplies colours, the sharing text
	 * and the Q&A and polling URLs, and relayCommandCanExecute refuses those two commands while it
	 * is null.
	 */
	private ContainerLanguage _languageContainer;
	/**
	 * Raw metadata value 15 of the user at the last load, or null. propertyChange compares it with
	 * the current value to decide whether categories changed and a reload is needed.
	 */
	private String _categoriesContentIsLoadedFor;
	
	//
	//
	//
	
	public DataHandler() {
		super();
		// The map must exist before the first load, because the load clears it and fills it.
		_allContainers = new HashMap<String, ContainerBase>();
		// The first load does not force a timeline rewrite. It still rewrites the timeline if the
		// data XML had to be copied from assets.
		loadContentAndUpdateTimeline(false);
		
		_model.getUser().addPropertyChangeListener(this);
		
		// Removing the listener before adding it keeps exactly one registration, since the load
		// above already removes and re-adds this listener on the project.
		_model.getProject().removePropertyChangeListener(this);
		_model.getProject().addPropertyChangeListener(this);
		// Removals from the missing-resource list arrive in observableCollectionDidRemoveObject,
		// which tells containers that a file has become available.
		_model.getProject().getMissingResources().addListener(this);
		
		// Finished download requests arrive in observableCollectionDidAddObject, which refreshes
		// the loading state of visible sources.
		_model.getCompletedRequests().addListener(this);
	}

	@Override
	public void dispose() {
		// Undoes each registration made in the constructor, on the same four objects.
		_model.getUser().removePropertyChangeListener(this);
		_model.getProject().removePropertyChangeListener(this);
		_model.getProject().getMissingResources().removeListener(this);
		_model.getCompletedRequests().removeListener(this);
		super.dispose();
	}
	
	//
	//
	//
	
	private void loadContentAndUpdateTimeline(boolean updateTimeline) {
		//stop processing events on model's project
		_model.getProject().removePropertyChangeListener(this);
		// The listener is off while the timestamp is reset to 0. Otherwise propertyChange would
		// save 0 under the settings key and start a nested reload.
		_model.getProject().setTimestamp(0);
		_model.getProject().addPropertyChangeListener(this);
		
		//reset flags
		_languageContainer = null;
		// Both fields are reset first, so an early return below leaves them null. That blocks the
		// Q&A and polling commands, and propertyChange then sees no categories as loaded.
		_categoriesContentIsLoadedFor = null;
		
		//only load if user is authenticated; the previous user's content and missing resources go
		if (_model.getUser().getIsAuthenticated() == false) {
			// A signed-out user gets an empty container map and no pending downloads, so nothing
			// from the previous account stays reachable.
			_allContainers.clear();
			_model.getProject().getMissingResources().clear();
			return;
		}
		
		// The data XML decides whether a project is present. If it is missing, all three XML files
		// are copied from the bundled assets.
		File fileDataXML = _model.getProject().getFilePathDataXML();
		if (fileDataXML.exists() == false) {
			Globals.copyAssetToFile(_model.getProject().getFilePathDataXML(), getContext());
			Globals.copyAssetToFile(_model.getProject().getFilePathSystemXML(), getContext());
			Globals.copyAssetToFile(_model.getProject().getFilePathProjectXML(), getContext());
			
			//make sure timeline gets updated
			updateTimeline = true;
		}
		// Checked again because the asset copy may not have produced the file. This return comes
		// before the map is cleared, so the containers already registered remain.
		if (fileDataXML.exists() == false) {
			//no data file
			return;
		}
		
		// The map pin icon is copied from assets once and reused on later loads.
		File fileMapPin =  new File(Globals.directoryFiles(), "icon_map_pin");
		if (fileMapPin.exists() == false)
			Globals.copyAssetToFile(fileMapPin, getContext());
		
		//
		//
		//
		
		ContentHandler handler = new ContentHandler(this);
		
		// Builds the container tree for the project directory and returns its root. A null result
		// ends the load and leaves the current map untouched.
		ContainerRoot rootContainer = (ContainerRoot)handler.loadProjectFromDirectory(
					_model.getProject().getDirectoryProject());
		
		//load the project structure from project directory into root container
		if (rootContainer == null)
			return; //no root container, so nothing to do
		
		// The transaction covers the deletion here and every insert in the main loop, and is ended
		// near the end of this method. The WHERE clause deletes only rows whose delegate column
		// holds this class's simple name.
		if (updateTimeline) {
			//in case we need to update the timeline, open a database transaction
			_database.beginTransaction();
			
			//remove all timeline entries
			_database.remove("Timeline", "delegate='"+getClass().getSimpleName()+"'");
		}
		
		//remove all loaded containers
		_allContainers.clear();
		
		//
		//process user categories
		//
		
		//remove all containers whose categories do not match the user's categories
		ArrayList<ContainerBase> containers = 
				ContentHandler.getAllContainerFromParent(rootContainer, ContainerBase.class);
		// Recommendation tiles that fail the category test are detached from the tree but kept
		// here. They are appended again below, so they are still initialized and registered.
		ArrayList<ContainerBase> forceLoadContainers = new ArrayList<ContainerBase>();
		// The user's categories are split on "###" and a container's categories on ",". For
		// example, user "A###B" and container "B,C" match through B, while container "C" is
		// detached.
		_categoriesContentIsLoadedFor = _model.getUser().getValueForMetadata(15);
		// When the user has no category value this stays null, and every container that carries
		// categories is then detached because match stays false.
		List<String> userCategories = (_categoriesContentIsLoadedFor != null) ?
				Arrays.asList(TextUtils.split(_categoriesContentIsLoadedFor, "###")) : null;
		
		// The list was collected before any detaching. Descendants of a detached container are
		// still in it and are tested too, but the re-collection from the root below drops them
		// all.
		for (int i=0; i<containers.size(); i++) {
			ContainerBase container = containers.get(i);
			// A container without categories is always kept, whatever the user's categories are.
			if (container.getCategoriesString() == null || container.getCategoriesString().length() == 0) {
				//container has no categories so remains
				
			} else {
				boolean match = false;
				
				if (_categoriesContentIsLoadedFor != null) {
					String[] containerCategories = 
							TextUtils.split(container.getCategoriesString(), ",");
					
					for (String containerCategory : containerCategories) {
						if (userCategories.contains(containerCategory)) {
							match = true;
							break;
						}
					}
				}
				
				if (match == false) {
					//category does not exist for current user
					container.getParent().getChildren().remove(container);
					container.setParent(null);
					
					if (container instanceof ContainerRecommendationsTile) {
						//still needs to be loaded
						forceLoadContainers.add(container);
					}
				}
			}
		}
		
		//remove IPad home from project
		for (ContainerBase container : containers) {
			// The loop walks the list collected before category filtering, so an iPad home
			// container that was already detached above (null parent) is skipped.
			if (container instanceof ContainerIPadHome && container.getParent() != null) {
				// Every iPad home container still attached is cut out of the tree, so it is
				// neither registered nor shown.
				container.getParent().getChildren().remove(container);
				container.setParent(null);
			}
		}
		
		//get all containers again
		containers = ContentHandler.getAllContainerFromParent(rootContainer, ContainerBase.class);
		containers.addAll(forceLoadContainers); //add forced containers
				
		//link speakers that reference another speaker by user identifier with that speaker
		for (int i=0; i<containers.size(); i++) {
			ContainerBase container = containers.get(i);
			if (container instanceof ContainerSpeaker) {
				ContainerSpeaker linkingSpeaker = (ContainerSpeaker)container;
				// A speaker with a non-empty user identifier stands in for the speaker whose
				// identifier equals that value.
				if (linkingSpeaker.getUserIdentifierString() != null && linkingSpeaker.getUserIdentifierString().length() > 0) {
					//this speaker links to an actual speaker identifier
					
					//get actual speaker
					for (ContainerBase candidate : containers) {
						if (candidate != linkingSpeaker && candidate instanceof ContainerSpeaker) {
							ContainerSpeaker actualSpeaker = (ContainerSpeaker)candidate;	
							if (actualSpeaker.getIdentifier().equals(linkingSpeaker.getUserIdentifierString())) {
								//found actual speaker, so replace linking speaker with actual one
								int index = linkingSpeaker.getParent().getChildren().indexOf(linkingSpeaker);
								// Afterwards the actual speaker may sit under several parents,
								// while its own parent reference is not changed.
								linkingSpeaker.getParent().getChildren().set(index, candidate);
								containers.remove(linkingSpeaker);
								i--;
								break;
							}
						}
					}
					
					if (containers.contains(linkingSpeaker))
						//no corresponding speaker found, so take over the linked identifier
						linkingSpeaker.setIdentifier(linkingSpeaker.getUserIdentifierString());
				}
			}
		}
		
		//setup all children of the root container
		HashMap<String,ContentResource> missingResources = new HashMap<String,ContentResource>();		
		// Holds the last chatbot container found in the loop. It is handed to the model after the
		// loop, or null if there was none.
		ContainerChatbot containerChatbot = null;
		// One US-locale formatter for the pattern "yyyy-MM-dd HH:mm" serves all the date fields
		// below. Each parse failure is swallowed inside its own try block.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		
		for (int i=0; i<containers.size(); i++) {
			ContainerBase container = containers.get(i);
			
			//initialize container
			BaseHandler.initializeContainerAll(container);
			// The map is keyed by identifier, so a later container with a duplicate identifier
			// replaces the earlier entry.
			_allContainers.put(container.getIdentifier(), container);
			
			//determine if resources are available
			container.setIsDownloadable("1".equals(container.getIsDownloadableString()));
			
			for (ContentProperty property : container.getProperties()) {
				if (property instanceof ContentResource) {
					ContentResource resource = (ContentResource)property;
					// The XML value is a file name whose extension is dropped under the files
					// directory. For example, "abc.png" becomes <files>/abc.
					File file = new File(Globals.directoryFiles(), 
							FilenameUtils.removeExtension(resource.getValue()));
					// From here on, the resource value is the local file path that
					// selectContainer, updateSource and the missing-resource handler rely on.
					resource.setValue(file.getPath());
					
					// A bundled asset of the same name is copied before the existence check below,
					// so a shipped file is never queued for download.
					if (file.exists() == false)
						Globals.copyAssetToFile(file, getContext());
					
					// A resource is skipped when it is the source of a downloadable container
					// (fetched on demand in selectContainer), when its file exists, when its hash
					// is already queued, or when its size is zero or less. The cast assumes every
					// downloadable container is a ContainerSource.
					if ((container.getIsDownloadable() && resource == ((ContainerSource)container).getSource()) ||
							file.exists() || missingResources.containsKey(resource.getHash()) || resource.getSize() <= 0)
						continue;
						
					// Keying by hash means a file shared by several containers is queued only
					// once.
					missingResources.put(resource.getHash(), resource);
				}
			}
			
			//colors
			if (container.getColorPreviewString() != null)
				container.setColorPreview(convertStringToColor(container.getColorPreviewString()));
			
			//if container is a timeline base, add it to the timeline database and only in case we need to update the timeline
			if (container.getClass() == ContainerTimelineBase.class) {
				//hide all timeline bases from lists where they do not belong to!
				container.setIsHidden(true);
				
				// The branch tests the exact class, so subclasses of ContainerTimelineBase are not
				// hidden and write no timeline rows.
				ContainerTimelineBase timelineBase = (ContainerTimelineBase)container;
				//convert timeline date show string to real date
				try {
					 // The shown date is stored in whole seconds since the epoch. If parsing
					 // fails, the date keeps its previous value, and a row is written only when
					 // the date is above 0.
					 timelineBase.setTimelineDateShow((int)(dateFormatter.parse(timelineBase.getTimelineDateShowString()).getTime()/1000));
				} catch (Exception exception) {}
				
				// The icon and image resources are looked up by property name. A property that is
				// missing under that name leaves the field null.
				timelineBase.setTimelineResourceIcon((ContentResource)timelineBase.getPropertyWithName("TimelineIconFileHash"));
				timelineBase.setTimelineResourceImage((ContentResource)timelineBase.getPropertyWithName("TimelineImageFileHash"));
				
				// Rows are written only when the timeline is being rebuilt, and they are collected
				// into the transaction opened earlier.
				if (timelineBase.getTimelineDateShow() > 0 && updateTimeline) {
					//get parent
					ContainerBase parentContainer = (ContainerBase)container.getParent();
					
					//only include container in the timeline database if it has a class derived from ContainerBase
					if (parentContainer.getClass() != ContainerBase.class) {
						//add entry to database
						ContentValues values = new ContentValues();
						// The delegate column is what the delete at the start of the rebuild
						// matches on, so these rows are replaced on the next rebuild.
						values.put("delegate", getClass().getSimpleName());
						values.put("identifier", container.getIdentifier());
						values.put("containerClass", parentContainer.getClass().getSimpleName());
						values.put("dateShow", timelineBase.getTimelineDateShow());
						_database.save("Timeline", values);
					}
				}
			}
			
			//additional initialization
			if (container instanceof ContainerMap) {
				// String fields are converted to a pin point and two corner coordinates, and each
				// missing or malformed field becomes zero values.
				ContainerMap map = (ContainerMap)container;
				map.setPinCenter(convertStringToPoint(map.getPinCenterString()));
				map.setCoordinateUpperLeft(convertStringToCoordinate(map.getUpperLeftCornerCoordinateString()));
				map.setCoordinateLowerRight(convertStringToCoordinate(map.getLowerRightCornerCoordinateString()));
			}
			
			if (container instanceof ContainerWebsite) {
				ContainerWebsite website = (ContainerWebsite)container;
				if (website.getPath() != null && website.getPath().startsWith("http") == false)
					website.setPath("http://" + website.getPath());
			}
			
			if (container instanceof ContainerRecommendationsTile) {
				// Both dates are parsed in one try block, so a parse error on the start date also
				// leaves the end date unset. A null string sets null.
				ContainerRecommendationsTile recommendationsTile = (ContainerRecommendationsTile)container;
				try {
					recommendationsTile.setValidFrom(recommendationsTile.getValidFromString() != null ? 
						dateFormatter.parse(recommendationsTile.getValidFromString()) : null);
					recommendationsTile.setValidTo(recommendationsTile.getValidToString() != null ?
						dateFormatter.parse(recommendationsTile.getValidToString()) : null);
				} catch (Exception exception) {}
			}
			
			if (container instanceof ContainerSession) {
				ContainerSession session = (ContainerSession)container;
				// If the start date fails to parse, the end date is not parsed either.
				try {
					if (session.getStartsOnString() != null)
						session.setStartsOn(dateFormatter.parse(session.getStartsOnString()));
					if (session.getEndsOnString() != null)
						session.setEndsOn(dateFormatter.parse(session.getEndsOnString()));
				} catch (Exception exception) {}
				
				//add speakers
				if (session.getSpeakerIdentifiersString() != null) {
					// Identifiers are split on commas without trimming. For example, "s1, s2"
					// yields " s2", which matches no speaker.
					String[] speakerIdentifiers = session.getSpeakerIdentifiersString().split(",");
					for (String speakerIdentifier : speakerIdentifiers) {						
						// The first speaker with an equal identifier is linked both ways. Each
						// side's list is created on first use.
						for (ContainerBase candidate : containers) {
							if (candidate instanceof ContainerSpeaker) {
								ContainerSpeaker speaker = (ContainerSpeaker)candidate;
								if (speaker.getIdentifier().equals(speakerIdentifier)) {
									//add speaker to session
									if (session.getSpeakers() == null)
										session.setSpeakers(new ArrayList<ContainerSpeaker>());
									
									//
									//add session to speaker
									//
									
									if (speaker.getSessions() == null)
										speaker.setSessions(new ArrayList<ContainerSession>());
									
									session.getSpeakers().add(speaker);
									speaker.getSessions().add(session);
									
									
									break;
								}
							}
						}
					}
				}
				
				
			} else if (container instanceof ContainerBeacon) {
				// Empty or null strings become 0. A non-numeric value throws NumberFormatException
				// out of the load.
				ContainerBeacon beacon = (ContainerBeacon)container;
				beacon.setMinor(convertStringToInt(beacon.getMinorString()));
				beacon.setMajor(convertStringToInt(beacon.getMajorString()));
				
				//hide beacons
				beacon.setIsHidden(true);
				// The beacon's parent is hidden as well, so a container that only groups beacons
				// does not appear in lists.
				beacon.getParent().setIsHidden(true);
				
			} else if (container instanceof ContainerLink) {
				ContainerLink link = (ContainerLink)container;
				// The type starts as Unknown and is refined from the target name. A name that
				// matches no built-in placeholder, no http prefix and no container keeps Unknown,
				// and that case is resolved again when the link is selected.
				link.setType(ContainerLink.Types.Unknown);
				
				if (link.getTargetName() != null) {
					//
					//
					//
					
					if (link.getTargetName().equals("{logout}")) {
						link.setType(ContainerLink.Types.Logout);
						
					} else if (link.getTargetName().equals("{qrcode}")) {
						link.setType(ContainerLink.Types.QRCode);
						
					} else if (link.getTargetName().equals("{agenda}")) {
						link.setType(ContainerLink.Types.Agenda);
						
					} else if (link.getTargetName().equals("{profile}")) {
						link.setType(ContainerLink.Types.Profile);
						
					} else if (link.getTargetName().equals("{moments}")) {
						link.setType(ContainerLink.Types.Moments);
						
					} else if (link.getTargetName().equals("{messages}")) {
						link.setType(ContainerLink.Types.Inbox);
						
					} else if (link.getTargetName().startsWith("http")) {
						link.setType(ContainerLink.Types.Website);
					
					} else {
						//try to get ontainer by supposed linkname
						for (ContainerBase candidate : containers) {
							// The first container whose link name or identifier equals the target
							// name becomes the target. The search uses the full list, so
							// containers later in the order are found too.
							if ((candidate.getLinkName() != null && candidate.getLinkName().equals(link.getTargetName())) || 
									candidate.getIdentifier().equals(link.getTargetName())) {
								link.setType(ContainerLink.Types.Container);
								link.setTarget(candidate);
								break;
							}
						}
					}
				}
				
			} else if (container instanceof ContainerAgreement) {
				ContainerAgreement agreement = (ContainerAgreement)container;
				
				if (agreement.getMetadataIdString() != null && agreement.getMetadataIdString().length() > 0) {
					// A non-numeric string or a value of 0 or less leaves the metadata id unset.
					// For example, "7" gives 7, while "0" and "x" are ignored.
					Integer metadataId = 0;
					try { 
						metadataId = Integer.valueOf(agreement.getMetadataIdString()); 
					} catch (NumberFormatException exception) {}
					
					if (metadataId > 0)
						agreement.setMetadataId(metadataId);
				}
				
			} else if (container instanceof ContainerChatbot) {
				//don't show chatbot in container lists
				containerChatbot = (ContainerChatbot)container;
				
				//remove from it's parent
				containerChatbot.getParent().getChildren().remove(
						containerChatbot.getParent().getChildren().indexOf(containerChatbot));
				// The chatbot is detached from the tree, but it stays registered in the map
				// because it was added above.
				containerChatbot.setParent(null);
				
			} else if (container instanceof ContainerChatbotConversation) {
				ContainerChatbotConversation chatbotConversation = (ContainerChatbotConversation)container;
				
				//
				//Boolean
				//
				chatbotConversation.setIsMultiple("1".equals(chatbotConversation.getIsMultipleString()));
				// As with the downloadable flag, only "1" counts as true.
				chatbotConversation.setIsLinkedOnly("1".equals(chatbotConversation.getIsLinkedOnlyString()));
				
				//
				//Date
				//
				try {
					// Both trigger dates are parsed in one try block, so a failure on the first
					// leaves the second unset.
					chatbotConversation.setTriggeredAfter(chatbotConversation.getTriggeredAfterString() != null ? 
						dateFormatter.parse(chatbotConversation.getTriggeredAfterString()) : null);
					chatbotConversation.setTriggeredUntil(chatbotConversation.getTriggeredUntilString() != null ?
						dateFormatter.parse(chatbotConversation.getTriggeredUntilString()) : null);
				} catch (Exception exception) {}	
				
			} else if (container.getClass() == ContainerBase.class) {
				//container class is base class only, so hide it
				container.setIsHidden(true);
			} 
		}
		
		//transfer missing resources to listener
		ArrayList<ContentResource> loadList = new ArrayList<ContentResource>(missingResources.values());
		
		//sort resources based on size in ascending order (smallest first)
		if (loadList.size() > 0) {
			// Smallest files are listed first. For example, sizes 300, 20 and 5000 are ordered 20,
			// 300, 5000.
			Collections.sort(loadList, new Comparator<ContentResource>() {
				@Override
				public int compare(ContentResource lhs, ContentResource rhs) {
					// The three-way comparison returns 0 for equal sizes, so those keep an
					// unspecified relative order after the stable sort.
					return (lhs.getSize() == rhs.getSize()) ? 0 : (lhs.getSize() < rhs.getSize() ? -1 : 1);
				}
			});
		}
		
		//add all missing resources to project
		_model.getProject().getMissingResources().clear();
		// The missing-resource list is replaced in full with the sorted list from this load.
		_model.getProject().getMissingResources().addAll(loadList);
		
		//remove all containers which have a content type on the container stack (except top container)
		for (int i=0; i<_model.getOpenedContainers().size()-1; i++) {
			// Walks the opened-container stack from the second entry upward, and pops back to the
			// first entry that has a content type. The bound is read again on every pass, because
			// popTo shrinks the stack.
			ContainerBase container = _model.getOpenedContainers().get(i+1);
			if (container.getContentType() != null)
				_model.getOpenedContainers().popTo(container);
		}
		
		//app language code
		String localeLanguage = getContext().getResources().getString(R.string.LanguageCode);
		
		//get current language
		if (rootContainer.getChildren().size() > 0) {
			// The first language child is taken as a fallback. Any later one whose two-letter ISO
			// code equals the app's LanguageCode replaces it, so the last match wins.
			for (int i=0; i<rootContainer.getChildren().size(); i++) {
				ContainerBase container = (ContainerBase)rootContainer.getChildren().get(i);
				if (container instanceof ContainerLanguage) {
					if (_languageContainer == null || 
							(localeLanguage.equals(((ContainerLanguage)container).getTwoDigitISOCode())))
						_languageContainer = (ContainerLanguage)container;
				}
			}
		}
		
		if (_languageContainer != null) {
			// Colours are applied globally through Styles. A null colour string gives 0, which is
			// transparent black.
			Styles.setColor1(convertStringToColor(_languageContainer.getColor1String()));
			Styles.setColor2(convertStringToColor(_languageContainer.getColor2String()));
			
			_model.getContainerContent().setIdentifier(_languageContainer.getIdentifier());
		}
		
		// The model's content container takes over the language container's title, children and
		// properties. Nothing is copied when no language container was found.
		copyFromSourceContainerToTargetContainer(_languageContainer, _model.getContainerContent());
		
		//set chatbot to model
		 _model.setContainerChatbot(containerChatbot);
		
		// Ending the transaction here covers the timeline delete and every insert made during this
		// load.
		if (updateTimeline) {
			//end the database transaction (will commit all containers in timeline)
			_database.endTransaction();
		}
		
		//obtain current timestamp of loaded project
		_model.getProject().removePropertyChangeListener(this);
		// The listener is off so that restoring the stored timestamp does not trigger the save and
		// reload in propertyChange. A missing setting gives 0, and a stored value must parse as an
		// int.
		String projectTimestampString = this.baseHandlerSettingsLoad(SettingsKeyTimestamp);
		_model.getProject().setTimestamp(projectTimestampString == null ? 0 : Integer.valueOf(projectTimestampString));
		
		//monitor changes again
		_model.getProject().addPropertyChangeListener(this);
	}
	
	//
	//
	//
	
	private void copyFromSourceContainerToTargetContainer(ContainerBase source, ContainerBase target) {
		// Transfers display data from source to target. Fields on both sides end up referring to
		// the source's objects.
		if (source == null || target == null)
			return;
		
		target.setContentType(source.getContentType());
		target.setTitle(source.getTitle());
		target.setChildren(source.getChildren());
		target.setColorPreview(source.getColorPreview());
		
		// Type-specific fields are copied only when both sides have the same type.
		if (target instanceof ContainerSpeaker && source instanceof ContainerSpeaker) {
			ContainerSpeaker sourceSpeaker = (ContainerSpeaker)source;
			ContainerSpeaker targetSpeaker = (ContainerSpeaker)target;
			
			targetSpeaker.setSessions(sourceSpeaker.getSessions());
			targetSpeaker.setUserId(sourceSpeaker.getUserId());
		}
		
		if (target instanceof ContainerSession && source instanceof ContainerSession) {
			ContainerSession sourceSession = (ContainerSession)source;
			ContainerSession targetSession = (ContainerSession)target;
			
			targetSession.setStartsOn(sourceSession.getStartsOn());
			targetSession.setEndsOn(sourceSession.getEndsOn());
			targetSession.setSpeakers(sourceSession.getSpeakers());
		}
		
		if (target instanceof ContainerTimelineBase && source instanceof ContainerTimelineBase) {
			ContainerTimelineBase sourceTimelineBase = (ContainerTimelineBase)source;
			ContainerTimelineBase targetTimelineBase = (ContainerTimelineBase)target;
			
			// A zero date or a null resource on the source leaves the target's existing value in
			// place.
			if (sourceTimelineBase.getTimelineDateShow() != 0)
				targetTimelineBase.setTimelineDateShow(sourceTimelineBase.getTimelineDateShow());
			
			if (sourceTimelineBase.getTimelineResourceIcon() != null)
				targetTimelineBase.setTimelineResourceIcon(sourceTimelineBase.getTimelineResourceIcon());
			
			if (sourceTimelineBase.getTimelineResourceImage() != null)
				targetTimelineBase.setTimelineResourceImage(sourceTimelineBase.getTimelineResourceImage());
		}
		
		//copy properties (source properties replace target properties with the same name)
		ArrayList<ContentProperty> targetProperties = new ArrayList<ContentProperty>(target.getProperties());
		for (ContentProperty property : source.getProperties()) {
			for (int i=0; i<targetProperties.size(); i++) {
				if (targetProperties.get(i).getName().equals(property.getName())) {
					targetProperties.remove(i);
					break;
				}
			}
			targetProperties.add(property);
		}
		target.setProperties(targetProperties);
	}	
	
	/**
	 * Parses "R,G,B" or "A,R,G,B" with decimal components from 0 to 255. For example,
	 * "128,255,0,0" gives half-transparent red. Null or fewer than three parts gives 0, and five
	 * or more parts are read as R,G,B from index 0 with alpha 255.
	 */
	protected int convertStringToColor(String colorString) {
		int colorResult = 0;
		
		if (colorString != null) {
			String[] colorComponents = colorString.split(",");
			if (colorComponents.length >= 3) {
				//obtain alpha if available
				int colorAlpha = 255;	
				int offset = 0;
				if (colorComponents.length == 4) {
					//alpha color is always at index 0
					offset = 1;
					colorAlpha = Integer.parseInt((colorComponents[0]));				
				}
				
				int colorR = Integer.parseInt(colorComponents[offset]);
				int colorG = Integer.parseInt(colorComponents[offset+1]);
				int colorB = Integer.parseInt(colorComponents[offset+2]);
				colorResult = Color.argb(colorAlpha, colorR, colorG, colorB);
			}
		}
		
		return colorResult;
	}
	
	private Integer convertStringToInt(String value) {
		// Null or empty gives 0. Otherwise the text must parse as an int.
		Integer result = 0;
		
		if (value != null && value.length() != 0)
			result = Integer.parseInt(value);
		
		return result;
	}
	
	/**
	 * A comma is turned into a decimal point before parsing. For example, "12,5" gives 12.5, and
	 * null gives 0.
	 */
	private float convertStringToFloat(String floatString) {
		//accept comma as decimal separator
		return floatString == null ? 0.0f : Float.parseFloat(floatString.replace(",", "."));
	}
	
	/**
	 * Dots are first turned into commas and the text must then split into exactly two parts.
	 * "10,20" gives (10, 20), while "10.5,20" splits into three parts and gives (0, 0).
	 */
	private CustomView.Point convertStringToPoint(String pointString) {
		CustomView.Point result;
		
		if (pointString == null)
			result = new CustomView.Point(0, 0);
		
		else {
			//replace point with comma
			pointString = pointString.replace(".", ",");
			
			//split into components
			String[] components = pointString.split(",");
			if (components.length != 2) {
				//ups! something is wrong here
				result = new CustomView.Point(0, 0);
				
			} else {
				// The cast truncates toward zero. For example, 7.9 gives 7 and -7.9 gives -7.
				int x = (int)convertStringToFloat(components[0]);
				int y = (int)convertStringToFloat(components[1]);
				result = new CustomView.Point(x, y);
			}
		}
		
		return result;
	}
	
	private ContainerMap.Coordinate convertStringToCoordinate(String coordinateString) {
		// The coordinate starts at (0, 0) and stays there unless the string splits into exactly
		// two parts. For example, "52.5,13.4" gives latitude 52.5 and longitude 13.4.
		ContainerMap.Coordinate coordinate = new ContainerMap().new Coordinate();
		coordinate.setLatitude(0);
		coordinate.setLongitude(0);
		
		if (coordinateString != null) {
			String[] components = coordinateString.split(",");
			if (components.length == 2) {
				//everyihting looks ok
				double x = convertStringToFloat(components[0]);
	            double y = convertStringToFloat(components[1]);
	            coordinate.setLatitude(x);
	            coordinate.setLongitude(y);
			}
		}
		
		return coordinate;
	}
	
	/**
	 * Fills a timeline base from the registered container with the same identifier. If that
	 * container is itself a plain timeline base, its own data is copied first and then its
	 * parent's, so the parent's title, children and same-named properties win.
	 */
	private void loadTimelineBase(ContainerTimelineBase timelineBase) {
		if (timelineBase.getIdentifier() == null)
			return;
		
		//get the correct container ref from all containers dictionary
		ContainerBase loadedContainer = _allContainers.get(timelineBase.getIdentifier());
		// Nothing is copied when the identifier is not registered, or when the argument is the
		// registered object itself.
		if (loadedContainer == null || loadedContainer == timelineBase)
			return;
		
		ContainerBase copyContainer = loadedContainer;
		if (loadedContainer.getClass() == ContainerTimelineBase.class)
			//this looks as if no container has been assigned and is instead referneced to as a base container
			copyContainer = (ContainerBase)loadedContainer.getParent();                              
		
		//first get all content of the actual container
		if (loadedContainer != copyContainer)
			this.copyFromSourceContainerToTargetContainer(loadedContainer, timelineBase);
		
		//now get the meta data (i.e. title) from the container to copy from
		copyFromSourceContainerToTargetContainer(copyContainer, timelineBase);
	}
	
	private void unloadTimelineBase(ContainerTimelineBase timelineBase) {
	}
	
	private void loadUsers(ContainerUsers containerUsers) {
		// A users container that already has a title is left alone. Otherwise it takes the title
		// of the first ContainerUsers found in the map, and the hash map's order decides which one
		// that is if there are several.
		if (containerUsers.getTitle() != null)
			return; 
		
		//no title so copy title of first users container that could be found
		for (ContainerBase projectContainer : _allContainers.values()) {
			if (projectContainer instanceof ContainerUsers) {
				containerUsers.setTitle(projectContainer.getTitle());
				break;
			}
		}
	}
	
	private void unloadUsers(ContainerUsers containerUser) {
	}
	
	private void loadHelp(ContainerHelp containerHelp) {
		// A help container that is itself registered is left as is. Any other one takes the
		// content of the first registered help container.
		if (_allContainers.values().contains(containerHelp))
			return; //container is in container list so remains (= is valid)
		
		//not in container list, so remove content and copy info from xml
		for (ContainerBase projectContainer : _allContainers.values()) {
			if (projectContainer instanceof ContainerHelp) {
				copyFromSourceContainerToTargetContainer(projectContainer, containerHelp);
				break;
			}
		}
	}

	private void unloadHelp(ContainerHelp containerHelp) {
	}
	
	private void loadTimeline(ContainerTimeline containerTimeline) {
		// Only a timeline with no identifier is filled. It takes the project timeline's title,
		// properties and other data, but its own children are put back after the copy.
		if (containerTimeline.getIdentifier() != null)
			return;
		
		//no identifier, so copy info from xml
		for (ContainerBase projectContainer : _allContainers.values()) {
			if (projectContainer instanceof ContainerTimeline) {
				ContainerTimeline projectTimeline = (ContainerTimeline)projectContainer;
				
				//because it doesn't make any sense to remove / reset a timeline container's timeline bases,
				//store those timelinebases before we copy content from project XML to the container, and
				//re-attach them after the process is finished!
				ArrayList<ContentContainer> timelineBases = containerTimeline.getChildren();
				copyFromSourceContainerToTargetContainer(projectTimeline, containerTimeline);
				containerTimeline.setChildren(timelineBases);
				break;
			}
		}
	}
	
	private void loadText(ContainerText containerText) {
		// The text is rebuilt from the "Text" property with placeholders replaced, each time the
		// container loads.
		containerText.setText(textByReplacingPlaceholdersForContainer(containerText, "Text"));
	}
	
	private void updateSource(ContainerSource containerSource) {
		// The lookup key is hash plus "." plus extension, the same form that selectContainer sets
		// on new requests. The match ignores case, and the container's source must not be null.
		String searchHash = containerSource.getSource().getHash()+"."+containerSource.getSource().getExtension();
		boolean isDownloading = false;
		
		//look for hash-with-extension in all requests
		for (Object request : _model.getRequests()) {
			if (request instanceof RequestResource) {
				RequestResource resource = (RequestResource)request;
				if (searchHash.equalsIgnoreCase(resource.getHashWithExtension())) {
					isDownloading = true;
					break;
				}
			}
		}
		
		//update the downloading state
		containerSource.setIsLoading(isDownloading);
	}
	
	//
	//
	//
	
	@Override
	protected void initializeContainer(ContainerBase container) {
		// Runs on every initialization, so each moments container shares the children of the first
		// registered moments container, including moments added since the last load.
		super.initializeContainer(container);
		
		//
		//contents may change on the fly so initialize containers dynamically here
		//
		
		if (container instanceof ContainerMoments) {
			//set all moments from the photobooth container as children
			for (ContentContainer projectContainer : _allContainers.values()) {
				if (projectContainer instanceof ContainerMoments) {
					container.setChildren(projectContainer.getChildren());
					break;
				}
			}
		}
	}
	
	@Override
	protected void loadContainer(ContainerBase container) {
		// New relay commands are attached on every load and disposed in unloadContainer. Their
		// can-execute and execute calls come back to this handler.
		super.loadContainer(container);
		
		//attach commands
		container.setCommandQAndA(new RelayCommand(container, this));
		container.setCommandPolling(new RelayCommand(container, this));
		container.setCommandMoments(new RelayCommand(container, this));
	
		//make templates from language container(s)
		if (_languageContainer != null) {
			container.setSharingTextTwitter(_languageContainer.getSharingTextTwitter());
		}
		
		// The timeline-base and source steps run for any matching container. Then at most one of
		// the users, help, timeline and text branches runs, in that order of precedence.
		if (container instanceof ContainerTimelineBase)
			loadTimelineBase((ContainerTimelineBase)container);
		
		if (container instanceof ContainerSource)
			updateSource((ContainerSource)container);
		
		//users container
		if (container instanceof ContainerUsers) {
			loadUsers((ContainerUsers)container);
			
		} else if (container instanceof ContainerHelp) {
			loadHelp((ContainerHelp)container);
			
		} else if (container instanceof ContainerTimeline) {
			loadTimeline((ContainerTimeline)container);
			
		} else if (container instanceof ContainerText) {
			loadText((ContainerText)container);
		}
	}
	
	@Override
	protected void unloadContainer(ContainerBase container) {
		// Disposes the three commands created in loadContainer, so each load and unload pair stays
		// balanced.
		super.unloadContainer(container);
		
		//detach commands
		commandDispose(container.getCommandQAndA());
		commandDispose(container.getCommandPolling());
		commandDispose(container.getCommandMoments());
		
		if (container instanceof ContainerTimelineBase)
			unloadTimelineBase((ContainerTimelineBase)container);
		
		if (container instanceof ContainerUsers)
			unloadUsers((ContainerUsers)container);
		
		else if (container instanceof ContainerHelp)
			unloadHelp((ContainerHelp)container);
	}
	
	//
	//
	//
	
	@Override
	public boolean canSelectContainer(ContainerBase container) {
		// Defaults to false. Each branch below decides the value for one kind of container, and
		// the first matching branch wins.
		boolean canExecute = false;
		
		// This check comes before the type checks, so a downloadable container of any type can be
		// selected.
		if (container.getIsDownloadable())
			//downloadable containers can always be selected
			canExecute = true;
		
		else if (container instanceof ContainerPhone) {
			ContainerPhone phone = (ContainerPhone)container;
			
			canExecute = true;
			if (phone.getNumber() == null)
				canExecute = false;
			
			else {
				// Selection needs the device to report its own line number and the stored number
				// to match Android's phone-number pattern.
				TelephonyManager manager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNumber = manager.getLine1Number();
				if (phoneNumber == null)
					canExecute = false;
				
				else 
					//perfom a regex check on the provided phone number
					canExecute = Patterns.PHONE.matcher(phone.getNumber()).matches();
			}
			
		} else if (container instanceof ContainerGallery) {
			//do not allow gallery to be selected under any circumstances
			canExecute = false;
			
		} else if (container instanceof ContainerMap) {
			canExecute = true;
			
		} else if (container instanceof ContainerLink) {
			ContainerLink link = (ContainerLink)container;
			
			switch (link.getType()) {
				case Unknown:
					//
					//a target name is required to be set, otherwise target property will be null
					//
					
					canExecute = (link.getTargetName() != null);
					if (canExecute == true) {
						ContainerBase target = BaseHandler.createContainerWithIdentifierAll(link.getTargetName());
						canExecute = (target != null);
					}
					break;
					
				case Container: 
					// A container link is selectable exactly when its target is.
					canExecute = BaseHandler.canSelectContainerAll(link.getTarget()); 
					break;
					
				case Website:
				case Logout:
				case QRCode:
				case Agenda:
				case Profile: 
					//no further verification is needed
					canExecute = true;
					break;
					
				case Moments: 
					// Moments and Inbox links follow their command's can-execute result, and are
					// false when the command is null.
					canExecute = (container.getCommandMoments() != null && 
							container.getCommandMoments().canExecute(null));
					break;
					
				case Inbox: 
					canExecute = (container.getCommandInbox() != null && 
							container.getCommandInbox().canExecute(null));
					break;
					
				default: 
					canExecute = false;
					break;
			}
			
		} else if (container instanceof ContainerGallery) {
			canExecute = false;
			
		} else if (container instanceof ContainerLocation) {
			//no further verification is needed
			canExecute = true;
			
		} else if (container instanceof ContainerWebsite && ((ContainerWebsite)container).getPath() != null) {
			//a website with a path can be selected
			canExecute = true;
			
		} else if (container instanceof ContainerPDF && ((ContainerPDF)container).getFilePathPDF() != null && 
				new File(((ContainerPDF)container).getFilePathPDF()).exists()) {
			//a viable PDF document must have an existing PDF file set
			canExecute = true;
			
		} else if (container instanceof ContainerSession) {
			//we can only select sessions if they have children assigned
			canExecute = (container.getChildren().size() > 0);
			
		} else if (container instanceof ContainerFolder && container.getClass() != ContainerFolder.class) {
			//subclasses of folder are selectable at any time
			canExecute = true;
			
		} else {
			//containers known from the project need children to be selectable
			canExecute = (container.getIdentifier() == null || _allContainers.containsKey(container.getIdentifier()) == false || 
				container.getChildren().size() > 0);
		}
		
		return canExecute;
	}
	
	@Override
	public boolean selectContainer(ContainerBase container) {
		boolean result = false;
		
		// Downloadable containers are handled first and cast to ContainerSource. The method
		// returns true in every downloadable case, including when a download is still running.
		if (container.getIsDownloadable()) { 		
			ContainerSource containerSource = (ContainerSource)container;
			
			//update source's loading state
			updateSource(containerSource);
			
			// updateSource has just refreshed the flag, so this branch means a matching request is
			// still pending.
			if (containerSource.getIsLoading()) {
				//resource seems to be loading already
				result = true;
				
			} else if (containerSource.getSource() == null || containerSource.getSource().getValue() == null) {
				//weird error: resource seems to be invalid
				result = true;
				
			} else { 
				// An existing local file means the content is shown now, and a missing one starts
				// a download.
				File file = new File(containerSource.getSource().getValue());
				
				if (file.exists()) {
					ContainerBase containerToSelect = containerSource;
					
					//check if actual container is an image container
					if (containerSource instanceof ContainerImage || containerSource instanceof ContainerVideo) {
						//clone the present container
						ContainerBase containerClone = null;
						try {
							// The clone comes from the class's no-argument constructor. If that
							// fails, the method returns true without selecting anything.
							containerClone = container.getClass().newInstance();
						} catch (Exception exception) {}
						result = (containerClone == null);
						if (result == true)
							return result;
						
						//copy content
						containerClone.setIdentifier(createGUID());
						this.copyFromSourceContainerToTargetContainer(containerSource, containerClone);
						
						//initialize clone
						BaseHandler.initializeContainerAll(containerClone);
						
						//create folder container
						ContainerFolder folder = new ContainerFolder();
						folder.setIdentifier(createGUID());
						folder.getChildren().add(containerClone);
						BaseHandler.initializeContainerAll(folder);
						containerToSelect = folder;
					}
					
					// While the command runs, the flag is false, so canSelectContainer and
					// selectContainer take the type branches for this container instead of the
					// download branch. The flag is set to true again afterwards.
					containerToSelect.setIsDownloadable(false);
					container.getCommandSelect().execute(containerToSelect);
					containerToSelect.setIsDownloadable(true);
					result = true;
					
				} else {
					//start download by adding a request to the request stack
					containerSource.setIsLoading(true);
					
					RequestResource request = new RequestResource();
					request.addPropertyChangeListener(this);
					request.setHashWithExtension(
							containerSource.getSource().getHash()+"."+containerSource.getSource().getExtension());
					request.setDownloadPath(new File(containerSource.getSource().getValue()));
					_model.getRequests().add(request);
					
					//done
					result = true;
				}
			}
			
		} else if (container instanceof ContainerPhone) {
			String phoneNumber = ((ContainerPhone)container).getNumber();
			// Places the call directly with a "tel" URI. On Android, ACTION_CALL needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
			MainActivity.getSharedActivity().startActivity(intent);
			result = true;
			
		} else if (container instanceof ContainerPDF) {
			// The PDF is copied once into the cache directory with ".pdf" appended, and later
			// selections reuse that copy.
			File filePathSource = new File(((ContainerPDF)container).getFilePathPDF());
			File filePathDest = new File(Globals.directoryCache(), 
					new StringBuilder(filePathSource.getName()).append(".pdf").toString());
			
			if (filePathDest.exists() == false) {
				//copy file
				Globals.copy(filePathSource, filePathDest);
			}
			
			//open PDF if seems to be ok
			if (filePathDest.exists()) {
				//use a file provider
				Uri uri = FileProvider.getUriForFile(getContext(), 
						getContext().getApplicationContext().getPackageName() + ".provider",
						filePathDest);
						
				//open PDF
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try { 
					MainActivity.getSharedActivity().startActivity(intent);
					
				} catch (ActivityNotFoundException exception) {
					Toast.makeText(getContext(), R.string.NoAppForPDF, Toast.LENGTH_LONG).show();
				}
				
				// The PDF container is pushed onto the stack even when no PDF viewer was found.
				_model.getOpenedContainers().push(container);
			}
			
			result = true;
			
		} else if (container instanceof ContainerLink) {
			ContainerLink link = (ContainerLink)container;
			
			
			switch (link.getType()) {
				// Tries three options in order: the container that the target name resolves to,
				// then the target stored at load time, then opening the target name as a URI in
				// another app.
				case Unknown: {
					ContainerBase target = null;
					
					if (link.getTargetName() != null) {
						target = BaseHandler.createContainerWithIdentifierAll(link.getTargetName());
						result =  (target != null && _model.getUser().getCommandSelect() != null &&
								_model.getUser().getCommandSelect().canExecute(target));
						
						if (result) {
							_model.getUser().getCommandSelect().execute(target);
							break;
						}
					}
					
					if (link.getTarget() != null) {
						target = link.getTarget();
						result = _model.getUser().getCommandSelect().canExecute(target);
						if (result == false)
							break;
						
						_model.getUser().getCommandSelect().execute(target);
						result = true;
						break;
					}
					
					Uri uri = Uri.parse(link.getTargetName());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					MainActivity.getSharedActivity().startActivity(intent);
					result = true;
					break;
				}
					
				case Container: {
					// Selection goes through the user's select command, and true is returned even
					// when that command refuses the target.
					if (_model.getUser().getCommandSelect() != null && 
							_model.getUser().getCommandSelect().canExecute(link.getTarget()))
						_model.getUser().getCommandSelect().execute(link.getTarget());
					
					result = true;
					break;
				}
					
				case Website: {
					Uri uri = Uri.parse(link.getTargetName());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					MainActivity.getSharedActivity().startActivity(intent);
					result = true;
					break;
				}
					
				case Moments: {
					container.getCommandMoments().execute(null);
					result = true;
					break;
				}
					
				case Inbox: {
					container.getCommandInbox().execute(null);
					result = true;
					break;
				}
					
				case Logout: {
					// A temporary profile container is initialized and loaded only so that its
					// logout command exists to run.
					ContainerProfile profile = new ContainerProfile();
					BaseHandler.initializeContainerAll(profile);
					BaseHandler.loadContainerAll(profile);
					
					if (profile.getCommandLogout() != null &&
						profile.getCommandLogout().canExecute(null)) {
						profile.getCommandLogout().execute(null);
						result = true;
						break;
					}
					
					result = true;
					break;
				}
					
				case QRCode:
				case Agenda: {
					// A new dashboard opens on the QR code or agenda tab, depending on the link
					// type.
					ContainerDashboard dashboard = new ContainerDashboard();
					BaseHandler.initializeContainerAll(dashboard);
					dashboard.setTabVisibleAtStart(link.getType() == ContainerLink.Types.QRCode ? 
							ContainerDashboard.Tabs.QRCode : ContainerDashboard.Tabs.Agenda);
					
					if (_model.getUser().getCommandSelect() != null &&
					    _model.getUser().getCommandSelect().canExecute(dashboard)) {
						_model.getUser().getCommandSelect().execute(dashboard);
						result = true;
						break;
					}
					
					result = true;
					break;
				}
					
				case Profile: {
					// A fresh profile container is selected through the user's command each time.
					ContainerProfile profile = new ContainerProfile();
					BaseHandler.initializeContainerAll(profile);
					if (_model.getUser().getCommandSelect() != null && 
						_model.getUser().getCommandSelect().canExecute(profile))
						_model.getUser().getCommandSelect().execute(profile);
					result = true;
					break;
				}
					
				default:
					result = false;
					break;
			}
			
		} else if (container instanceof ContainerLocation) {
			Intent intent = null;
			ContainerLocation location = (ContainerLocation)container;
			
			// The coordinates are formatted in the US locale so that they always use a decimal
			// point. For example, 52.5 and 13.4 give "q=52.500000,13.400000".
			if (location.hasLocationInformation()) 
				intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", 
						location.getLatitude(), location.getLongitude())));
			else 
				intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps"));
			
			try { 
				MainActivity.getSharedActivity().startActivity(intent);
				
			} catch (ActivityNotFoundException exception) {
				Toast.makeText(getContext(), R.string.NoAppForMap, Toast.LENGTH_LONG).show();
			}
			
			result = true;
			
		} else
			//let base handler decide what to do with this container
			result = super.selectContainer(container);
		
		return result;
	}

	//
	//
	//
	
	@Override
	protected ContainerBase createContainerWithIdentifier(String identifier) {
		// Returns the registered container itself, not a copy, or null for an unknown identifier.
		return (_allContainers.containsKey(identifier)) ? _allContainers.get(identifier) : null;
	}
	
	//
	//
	//
	
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
		boolean result = false;
		
		ContainerBase container = (ContainerBase)command.getObject();
		// Q&A and polling can run only when the language container provides a non-empty URL for
		// that command.
		if (command == container.getCommandQAndA() || command == container.getCommandPolling()) {
			//
			//don't allow for the q&a / polling relay commands to execute as long as the settings have not yet been set
			//
			
			if (_languageContainer == null)
				result = false;
			
			else {
				String url = (command == container.getCommandQAndA()) ? 
						_languageContainer.getUrlQuestions() :
						_languageContainer.getUrlPolling();
				
				result = (url != null && url.length() > 0);
			}
			
		} else if (command == ((ContainerBase)command.getObject()).getCommandMoments()) {
			// Moments is refused while a moments container is on top of the stack. Otherwise it
			// depends on whether the first registered moments container has children, and it stays
			// false when none is registered.
			if (_model.getOpenedContainers().peek() instanceof ContainerMoments == true) {
				//we are already displaying moments
				result = false;
				
			} else {
				for (ContentContainer projectContainer : _allContainers.values()) {
					if (projectContainer instanceof ContainerMoments) {
						//got it
						result = (projectContainer.getChildren().size() > 0);
						break;
					}
				}
			}
			
		} else
			result = super.relayCommandCanExecute(command, parameter);
		
		return result;
	}
	
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter) {
		// The base handler runs first for every command, and the handling below is added on top of
		// it.
		super.relayCommandExecute(command, parameter);
		
		ContainerBase container = (ContainerBase)command.getObject();
		// Assumes the language container is set, which the can-execute check enforces. An open
		// website container with the same URL is reused by popping back to it, and otherwise a new
		// personalized website container is pushed.
		if (command == container.getCommandQAndA() || command == container.getCommandPolling()) {
			//get the url and create a ContainerWebsite object from settings, then jump to this container
			String url = (command == container.getCommandQAndA()) ?
					_languageContainer.getUrlQuestions() :
					_languageContainer.getUrlPolling();
					
			//find a possibly existing container matching the current one
			for (ContainerBase openedContainer : _model.getOpenedContainers()) {
				if (openedContainer instanceof ContainerWebsite == false)
					continue;
					
				ContainerWebsite openedWebsite = ((ContainerWebsite)openedContainer);
				if (openedWebsite.getPath() == null)
					continue;
				
				if (url.equals(openedWebsite.getPath())) {
					//found existing q&a container, so do nothing
					if (_model.getOpenedContainers().peek() != openedWebsite)
						//jump to existing q&a container
						_model.getOpenedContainers().popTo(openedWebsite);
					
					return; //done
				}
			}
			
			//create a new a q&a container
			ContainerWebsite website = (ContainerWebsite)BaseHandler.initializeContainerAll(new ContainerWebsite());
			website.setTitle(getContext().getString(
					(command == container.getCommandQAndA()) ? R.string.WebsiteTitleQAndA : R.string.WebsiteTitlePolling));
			website.setIsPersonalized(true);
			website.setPath(url);
			
			//show container
			_model.getOpenedContainers().push(website);
			
		} 
		if (command == ((ContainerBase)command.getObject()).getCommandMoments()) {
			//find moments and move to it
			showContainerWithClass(ContainerMoments.class);
		}
	}
	
	//
	//
	//
	
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
		super.observableCollectionDidAddObject(collection, object);
		
		// Only this handler's own requests are removed from the completed list. Then every visible
		// source re-checks the pending requests to update its loading state.
		if (collection == _model.getCompletedRequests() && object instanceof RequestResource) {
			RequestResource resource = (RequestResource)object;
			
			//remove the task from the stack
			if (resource.isListener(this))
				collection.remove(object);
			
			//update loading state of all visible sources
			ArrayList<ContainerSource> containers = getVisibleContainersOfClass(ContainerSource.class);
			for (ContainerSource container : containers) 
				updateSource(container);
		}
	}
	
	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
		super.observableCollectionDidRemoveObject(collection, object);
		
		// When a missing resource is removed and its file now exists, every registered container
		// holding a property with the same hash fires a notification under that property's name.
		if (collection == _model.getProject().getMissingResources()) {
			ContentResource resource = (ContentResource)object;
			if (new File(resource.getValue()).exists())
				//silently notify all containers from the list that this resource has now been downloaded
				for (ContainerBase container : _allContainers.values())
					for (ContentProperty property : container.getProperties())
						if (property instanceof ContentResource == true) {
							//got a resource, check hashes
							ContentResource propertyResource = (ContentResource)property;
							if (propertyResource.getHash().equals(resource.getHash()) == true)
								//notify listeners
								container.notify(propertyResource.getName());
						}
		}
	}
	
	//
	//
	//
	
	@Override
	public ContentContainer createContainerForType(String containerType) {
		// Six XML type names have a fixed mapping. Any other name is put in place of "Base" in
		// ContainerBase's full class name, so "Session" loads ContainerSession in the same
		// package. An unknown name falls back to a plain ContainerBase, which the load then hides.
		ContainerBase container = null;
		
		//map className to suppossed class type
		if (containerType.equals("Language")) {
            //type 'Language' maps to ContainerContent
			container = new ContainerContent();
			
		} else if ("GeoFencing".equals(containerType)) 
			//type 'GeoFencing' maps to ContainerBeacon
			container = new ContainerBeacon();
			
		else if ("Photobooth".equals(containerType)) 
			//type 'Photobooth' maps to ContainerMoments
			container = new ContainerMoments();
			
		else if ("ChatbotMessageSurvey".equals(containerType)) 
			//type 'ChatbotMessageSurvey' maps to ContainerChatbotMessage
			container = new ContainerChatbotMessage();
			
		else if ("ChatbotAnswerSurvey".equals(containerType)) 
			//type 'ChatbotAnswerSurvey' maps to ContainerChatbotAnswerStar
			container = new ContainerChatbotAnswerStar();
			
		else if ("ChatbotAnswerQuestion".equals(containerType))
			//type 'ChatbotAnswerQuestion' maps to ContainerChatbotAnswerInput
			container = new ContainerChatbotAnswerInput();
			
		else { 
			Class<?> containerClass = null;
			try {
				containerClass = Class.forName(ContainerBase.class.getName().replace("Base", containerType));
			} catch (Exception exception) {}
			
			
			if (containerClass != null) {
				//try to create an instance of that class
				try {
					container = (ContainerBase)containerClass.newInstance();
				} catch (Exception exception) {}
			}
			
			if (container == null)
				//fallback if no valid class could be found
				container = new ContainerBase();
		}
		
		return container;
	}
	
	//
	//
	//
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Reloads with a timeline rebuild when the category value changes, when the user signs
		// out, when login completes, or when the project timestamp changes.
		super.propertyChange(event);
		if (_model == null)
			return;
		
		if (event.getSource() == _model.getUser()) {
			//model changes
			if (event.getPropertyName().equals("metadatas")) {
				//reload content in case category has changed for current user
				String categoriesForUser = _model.getUser().getValueForMetadata(15);
				// A reload happens unless both values are null or both are equal. For example, "A"
				// changing to "A###B" reloads, and "A" changing to null reloads.
				if ((categoriesForUser != null || _categoriesContentIsLoadedFor != null) && 
						(categoriesForUser == null || _categoriesContentIsLoadedFor == null || 
						categoriesForUser.equals(_categoriesContentIsLoadedFor) == false))
					loadContentAndUpdateTimeline(true);
				
			} else if (event.getPropertyName().equals("isAuthenticated")) {
				//reload content in case user has been logged out
				if (_model.getUser().getIsAuthenticated() == false)
					loadContentAndUpdateTimeline(true);
				
			} else if (event.getPropertyName().equals("state")) {
				if (_model.getUser().getState() == ContainerLogin.StateCompleted)
					loadContentAndUpdateTimeline(true);
			}
			
		} else if (event.getSource() == _model.getProject()) {
			//model project changes
			if (event.getPropertyName().equals("timestamp")) {
				// The new timestamp is saved before reloading because the load resets it to 0 and
				// ends by restoring the stored value. Without this save, the older stored
				// timestamp would come back.
				baseHandlerSettingsSave(SettingsKeyTimestamp, String.valueOf(_model.getProject().getTimestamp()));
				loadContentAndUpdateTimeline(true);
			}
		} 
	}
	
}
