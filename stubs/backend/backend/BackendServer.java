package backend;

import aescrypt.AESCrypt;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend (the real one can't be had here): a small HTTP server on 127.0.0.1 that
 * speaks the app's protocol and keeps real state. One POST to /interface carries a multipart field "Request"
 * (Base64 of AES-encrypted JSON, aescrypt.AESCrypt with the interface key) naming its request class in
 * "ClassIdentifier"; the answer is encoded the same way, or raw bytes for file requests (404 when the file is
 * not there), or HTTP 400 for an unknown request class. State starts from seed.json in the stand-in's folder
 * (users, metadata definitions, questions, projects), project packages are zipped at start from
 * projects/&lt;id&gt;/{project,system,data}.xml and seeded resources are the files in resources/ named
 * "hash.ext"; everything else (uploads, messages, likes, actions, agenda, chatbot sessions) is kept in
 * memory. Every answer is computed from that state. Tests act as other users through the public methods
 * below; everything is synchronised on this object because the app calls from background threads.
 */
public class BackendServer {

	public static final String Path = "/interface";

	private static final String[] PackageFiles = { "project.xml", "system.xml", "data.xml" };
	private static final int[] BadgeThresholds = { 1, 3, 5 };
	private static final int PointsPerCount = 10;

	// Server
	private final int _port;
	private final String _aesKey;
	private final File _directory;
	private final Gson _gson = new Gson();
	private HttpServer _server;
	private ExecutorService _executor;

	// State; _revision stamps every change of a message or user, so "Timestamp" asks for what changed since
	private int _revision;
	private int _nextMessageId = 1;
	private int _nextResourceId = 1;
	private final List<Map<String, Object>> _metadatas = new ArrayList<>();
	private final List<Map<String, Object>> _questions = new ArrayList<>();
	private final Map<Integer, Map<String, Object>> _projects = new LinkedHashMap<>();
	private final Map<Integer, byte[]> _packages = new HashMap<>();
	private final Map<Integer, Integer> _packageTimestamps = new HashMap<>();
	private final Map<Integer, User> _users = new LinkedHashMap<>();
	private final Map<String, byte[]> _uploads = new HashMap<>();
	private final Map<String, Map<String, Object>> _resources = new HashMap<>();
	private final List<Map<String, Object>> _messages = new ArrayList<>();
	private final Map<String, Integer> _messageRevisions = new HashMap<>();
	private final Map<Integer, Map<String, Map<String, Object>>> _likes = new LinkedHashMap<>();
	private final List<Map<String, Object>> _actions = new ArrayList<>();
	private final Map<Integer, List<Map<String, Object>>> _events = new HashMap<>();
	private final Map<String, Map<String, Object>> _chatbotSessions = new LinkedHashMap<>();
	private final Map<String, List<Map<String, Object>>> _chatbotAnswers = new LinkedHashMap<>();
	private final List<Map<String, Object>> _received = new ArrayList<>();

	/** A user as the backend keeps it; metadata by id, question answers by question identifier. */
	private static class User {
		int id;
		String identifier;
		String loginToken;
		String password;
		int roleId;
		boolean isConfirmed;
		boolean isDeleted;
		List<Integer> projects = new ArrayList<>();
		Map<Integer, String> metadata = new LinkedHashMap<>();
		Map<String, String> answers = new LinkedHashMap<>();
		Map<String, Object> photo;
		String pushToken;
		int revision;
	}

	/** One multipart part: its file name (uploads only) and bytes. */
	private static class Part {
		String fileName;
		byte[] data;
	}

	///////////////////////////////////////////////////
	// region Initialization
	///////////////////////////////////////////////////

	/** Uses the stand-in's folder stubs/backend below the working directory (the project root). */
	public BackendServer(int port, String aesKey) throws IOException {
		this(port, aesKey, new File("stubs/backend"));
	}

	public BackendServer(int port, String aesKey, File directory) throws IOException {
		_port = port;
		_aesKey = aesKey;
		_directory = directory;
		loadSeed(new File(directory, "seed.json"));
		for (Integer projectId : _projects.keySet()) {
			loadProjectPackage(projectId);
		}
	}

	public void start() throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), _port), 0);
		_server.createContext(Path, this::handle);
		_executor = Executors.newCachedThreadPool();
		_server.setExecutor(_executor);
		_server.start();
	}

	public void stop() {
		if (_server != null) {
			_server.stop(0);
			_executor.shutdownNow();
			_server = null;
		}
	}

	private void loadSeed(File file) throws IOException {
		Map<String, Object> seed = map(copy(_gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Object.class)));
		for (Object metadata : list(seed.get("Metadatas"))) {
			_metadatas.add(map(metadata));
		}
		for (Object question : list(seed.get("Questions"))) {
			_questions.add(map(question));
		}
		for (Object project : list(seed.get("Projects"))) {
			_projects.put(intOf(map(project).get("Id")), map(project));
		}
		for (Object seedUser : list(seed.get("Users"))) {
			Map<String, Object> values = map(seedUser);
			User user = new User();
			user.id = intOf(values.get("Id"));
			user.identifier = str(values.get("Identifier"));
			user.loginToken = str(values.get("LoginToken"));
			user.password = str(values.get("Password"));
			user.roleId = intOf(values.get("RoleId"));
			user.isConfirmed = bool(values.get("IsConfirmed"));
			for (Object projectId : list(values.get("Projects"))) {
				user.projects.add(intOf(projectId));
			}
			if (map(values.get("Metadatas")) != null) {
				for (Map.Entry<String, Object> entry : map(values.get("Metadatas")).entrySet()) {
					user.metadata.put(Integer.valueOf(entry.getKey()), str(entry.getValue()));
				}
			}
			if (map(values.get("Answers")) != null) {
				for (Map.Entry<String, Object> entry : map(values.get("Answers")).entrySet()) {
					user.answers.put(entry.getKey(), str(entry.getValue()));
				}
			}
			if (str(values.get("Photo")) != null) {
				user.photo = resourceInfo(str(values.get("Photo")));
			}
			user.revision = ++_revision;
			_users.put(user.id, user);
		}
	}

	/**
	 * (Re)builds a project's package from projects/&lt;id&gt;/: a zip of those of project.xml, system.xml and
	 * data.xml that exist, stamped with the newest file time in seconds; none of them means no package
	 * (timestamp 0, download 404). A changed package always gets a newer timestamp.
	 */
	public synchronized void loadProjectPackage(int projectId) throws IOException {
		File folder = new File(_directory, "projects/" + projectId);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		long newest = 0;
		int count = 0;
		for (String name : PackageFiles) {
			File file = new File(folder, name);
			if (file.isFile()) {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(file.lastModified());
				zip.putNextEntry(entry);
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
				newest = Math.max(newest, file.lastModified());
				count++;
			}
		}
		zip.close();
		if (count == 0) {
			_packages.remove(projectId);
			_packageTimestamps.remove(projectId);
			return;
		}
		int timestamp = Math.max(1, (int)(newest / 1000));
		Integer previous = _packageTimestamps.get(projectId);
		if (previous != null && timestamp <= previous && !Arrays.equals(_packages.get(projectId), bytes.toByteArray())) {
			timestamp = previous + 1;
		}
		_packages.put(projectId, bytes.toByteArray());
		_packageTimestamps.put(projectId, timestamp);
	}

	// endregion

	///////////////////////////////////////////////////
	// region HTTP
	///////////////////////////////////////////////////

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body = null;
		try {
			Map<String, Part> parts = parseMultipart(exchange.getRequestBody().readAllBytes(), exchange.getRequestHeaders().getFirst("Content-Type"));
			Part field = parts.get("Request");
			String json = field == null ? null : AESCrypt.decrypt(new String(field.data, StandardCharsets.UTF_8), _aesKey);
			Object request = json == null ? null : copy(_gson.fromJson(json, Object.class));
			if (!Path.equals(exchange.getRequestURI().getPath())) {
				status = 404;
			} else if (!(request instanceof Map)) {
				// no Request field, a wrong key or no JSON object
				status = 400;
			} else {
				Object reply;
				synchronized (this) {
					reply = dispatch(map(request), parts.get("uploadedfile"));
				}
				if (reply instanceof Map) {
					body = AESCrypt.encrypt(_gson.toJson(reply), _aesKey).getBytes(StandardCharsets.UTF_8);
				} else if (reply instanceof byte[]) {
					body = (byte[])reply;
				} else {
					status = (Integer)reply;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = null;
		}
		exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** Splits a multipart/form-data body (boundary from the header, "*****" as the app sends it) into named parts. */
	private static Map<String, Part> parseMultipart(byte[] body, String contentType) {
		Map<String, Part> parts = new HashMap<>();
		Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		String delimiter = "--" + (boundaryMatcher.find() ? boundaryMatcher.group(1) : "*****");
		// ISO-8859-1 maps every byte to one char, so string positions are byte positions.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int index = text.indexOf(delimiter);
		while (index >= 0 && !text.startsWith("--", index + delimiter.length())) {
			int start = index + delimiter.length() + 2;
			int headerEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, start);
			if (headerEnd < 0 || next < 0 || headerEnd > next) {
				break;
			}
			String headers = text.substring(start, headerEnd);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				Part part = new Part();
				part.fileName = fileName.find() ? fileName.group(1) : null;
				part.data = Arrays.copyOfRange(body, headerEnd + 4, next);
				parts.put(name.group(1), part);
			}
			index = next + 2;
		}
		return parts;
	}

	/** Answers one request: a Map is a message to encrypt, byte[] a raw file, an Integer an HTTP status. */
	private Object dispatch(Map<String, Object> request, Part upload) {
		_received.add(request);
		String classIdentifier = String.valueOf(request.get("ClassIdentifier"));
		switch (classIdentifier) {
			case "RequestLogin":
				return login(request);
			case "RequestPassword":
			case "RequestContainer":
				return reply("FTResponse", 0);
			case "RequestProjectPackage":
				return projectPackage(request);
			case "RequestResource":
				return resource(request);
			case "RequestResources":
				return resources(request);
			case "RequestResourceUpload":
				return upload(upload);
			case "RequestList":
				return requestList(request);
			case "RequestAction":
				_actions.add(request);
				return reply("FTResponse", 0);
		}
		User user = _users.get(intOf(request.get("UserId")));
		if (user == null || user.isDeleted) {
			if (classIdentifier.equals("RequestUser") || classIdentifier.equals("RequestUserUpdate")) {
				Map<String, Object> reply = reply("ResponseUser", 1);
				reply.put("Id", intOf(request.get("UserId")));
				reply.put("RoleId", 0);
				return reply;
			}
			return isKnown(classIdentifier) ? reply("FTResponse", 1) : 400;
		}
		switch (classIdentifier) {
			case "RequestUser":
				return ownUser(user);
			case "RequestUserUpdate":
				return userUpdate(user, map(request.get("User")));
			case "RequestPush":
				user.pushToken = str(request.get("Token"));
				return reply("FTResponse", 0);
			case "RequestMessages":
				return messages(user, intOf(request.get("Timestamp")));
			case "RequestMessage":
				return message(user, map(request.get("Message")));
			case "RequestUsers":
				return users(intOf(request.get("ProjectId")), intOf(request.get("Timestamp")));
			case "RequestLike":
				Map<String, Object> like = map(request.get("Like"));
				setLike(user.id, str(like.get("TargetIdentifier")), bool(like.get("IsLike")), intOf(like.get("CreatedOn")));
				return reply("FTResponse", 0);
			case "RequestLikes":
				return likes(user);
			case "RequestShares":
				return shares();
			case "RequestEvent":
				_events.computeIfAbsent(user.id, key -> new ArrayList<>()).add(map(request.get("Event")));
				return reply("FTResponse", 0);
			case "RequestEvents":
				return events(user);
			case "RequestGames":
				return games(intOf(request.get("ProjectId")));
			case "RequestChatbot":
				return chatbot(user, intOf(request.get("ProjectId")));
			case "RequestChatbotUpdate":
				return chatbotUpdate(user, request);
		}
		return 400;
	}

	private static boolean isKnown(String classIdentifier) {
		return Set.of("RequestUser", "RequestUserUpdate", "RequestPush", "RequestMessages", "RequestMessage", "RequestUsers",
				"RequestLike", "RequestLikes", "RequestShares", "RequestEvent", "RequestEvents", "RequestGames", "RequestChatbot",
				"RequestChatbotUpdate").contains(classIdentifier);
	}

	// endregion

	///////////////////////////////////////////////////
	// region Requests
	///////////////////////////////////////////////////

	private Map<String, Object> login(Map<String, Object> request) {
		for (User user : _users.values()) {
			if (!user.isDeleted && user.loginToken != null && user.loginToken.equals(request.get("Identifier")) && user.password != null && user.password.equals(request.get("Password"))) {
				return ownUser(user);
			}
		}
		Map<String, Object> reply = reply("FTResponse", 3);
		reply.put("StatusMessage", "Wrong login data");
		return reply;
	}

	private Map<String, Object> userUpdate(User user, Map<String, Object> sent) {
		if (sent != null) {
			if (sent.containsKey("IsConfirmed")) {
				user.isConfirmed = bool(sent.get("IsConfirmed"));
			}
			for (Object metadata : list(sent.get("Metadatas"))) {
				setValue(user.metadata, intOf(map(metadata).get("Id")), str(map(metadata).get("Value")));
			}
			for (Object question : list(sent.get("Questions"))) {
				setValue(user.answers, str(map(question).get("Identifier")), str(map(question).get("Answer")));
			}
			user.photo = resourceSent(map(sent.get("Photo")));
			user.revision = ++_revision;
		}
		return ownUser(user);
	}

	private Object projectPackage(Map<String, Object> request) {
		int projectId = intOf(request.get("ProjectId"));
		if (bool(request.get("IsFileRequest"))) {
			return _packages.containsKey(projectId) ? _packages.get(projectId) : 404;
		}
		Map<String, Object> reply = reply("ResponseProjectPackage", 0);
		reply.put("Timestamp", _packageTimestamps.getOrDefault(projectId, 0));
		return reply;
	}

	private Object resource(Map<String, Object> request) {
		byte[] data = resourceData(str(request.get("HashWithExtension")));
		return data != null ? data : 404;
	}

	private Object resources(Map<String, Object> request) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (Object name : list(request.get("Files"))) {
				byte[] data = resourceData(str(name));
				if (data != null) {
					zip.putNextEntry(new ZipEntry(str(name)));
					zip.write(data);
					zip.closeEntry();
				}
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Keeps the uploaded file under "sha1hex.ext" and answers its FTResponseResource. */
	private Object upload(Part upload) {
		if (upload == null) {
			return reply("FTResponse", 1);
		}
		String extension = imageType(upload.data);
		String fileName = upload.fileName != null ? upload.fileName : "";
		if (fileName.lastIndexOf('.') > 0) {
			extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		}
		String name = sha1(upload.data) + "." + (extension != null ? extension : "dat");
		if (!_resources.containsKey(name)) {
			_uploads.put(name, upload.data);
			_resources.put(name, describeResource(name, fileName, upload.data));
		}
		return copy(_resources.get(name));
	}

	private Map<String, Object> messages(User user, int timestamp) {
		List<Object> messages = new ArrayList<>();
		Set<Integer> named = new LinkedHashSet<>();
		for (Map<String, Object> message : _messages) {
			if (_messageRevisions.get(str(message.get("Identifier"))) > timestamp && isVisible(message, user)) {
				messages.add(copy(message));
				named.add(intOf(message.get("Sender")));
				User receiver = userWithIdentifier(str(message.get("Receiver")));
				if (receiver != null) {
					named.add(receiver.id);
				}
			}
		}
		List<Object> users = new ArrayList<>();
		for (Integer userId : named) {
			if (_users.containsKey(userId)) {
				users.add(publicUser(_users.get(userId)));
			}
		}
		Map<String, Object> reply = reply("ResponseMessages", 0);
		reply.put("Timestamp", _revision);
		reply.put("Messages", messages);
		reply.put("Users", users);
		return reply;
	}

	/** Own messages, those addressed to the user, timeline posts, comments on content, broadcast notifications. */
	private boolean isVisible(Map<String, Object> message, User user) {
		String receiver = str(message.get("Receiver"));
		return intOf(message.get("Sender")) == user.id
				|| user.identifier.equals(receiver)
				|| intOf(message.get("ReceiverRoleId")) == 3
				|| (intOf(message.get("SenderRoleId")) == 4 && receiver == null)
				|| (receiver != null && userWithIdentifier(receiver) == null);
	}

	private Map<String, Object> message(User user, Map<String, Object> sent) {
		if (sent == null) {
			return reply("FTResponse", 1);
		}
		int now = now();
		Map<String, Object> message = newMessage(str(sent.get("Identifier")), user.id, sent.containsKey("SenderRoleId") ? intOf(sent.get("SenderRoleId")) : user.roleId,
				str(sent.get("Receiver")), intOf(sent.get("ReceiverRoleId")), str(sent.get("Text")));
		message.put("CreatedOn", intOf(sent.get("CreatedOn")) != 0 ? intOf(sent.get("CreatedOn")) : now);
		message.put("VisibleFrom", intOf(sent.get("VisibleFrom")) != 0 ? intOf(sent.get("VisibleFrom")) : intOf(message.get("CreatedOn")));
		if (map(sent.get("Resource")) != null) {
			message.put("Resource", resourceSent(map(sent.get("Resource"))));
		}
		if (map(sent.get("Data")) != null) {
			message.put("Data", map(sent.get("Data")));
		}
		storeMessage(message);
		return copy(message);
	}

	private Map<String, Object> users(int projectId, int timestamp) {
		List<Object> users = new ArrayList<>();
		for (User user : _users.values()) {
			if (user.revision > timestamp && (projectId == 0 || user.projects.contains(projectId))) {
				users.add(publicUser(user));
			}
		}
		Map<String, Object> reply = reply("ResponseUsers", 0);
		reply.put("Timestamp", _revision);
		reply.put("Users", users);
		return reply;
	}

	/** LikesGlobal counts the other users' likes per target (0 when only this user likes it); Likes are the user's own. */
	private Map<String, Object> likes(User user) {
		Map<String, Object> global = new LinkedHashMap<>();
		List<Object> own = new ArrayList<>();
		for (Map.Entry<Integer, Map<String, Map<String, Object>>> likesUser : _likes.entrySet()) {
			for (Map<String, Object> like : likesUser.getValue().values()) {
				if (bool(like.get("IsLike"))) {
					String target = str(like.get("TargetIdentifier"));
					global.putIfAbsent(target, 0);
					if (likesUser.getKey() == user.id) {
						own.add(copy(like));
					} else {
						global.put(target, (Integer)global.get(target) + 1);
					}
				}
			}
		}
		Map<String, Object> reply = reply("ResponseLikes", 0);
		reply.put("LikesGlobal", global);
		reply.put("Likes", own);
		return reply;
	}

	/** Shares per target, counted from the logged actions 1004. */
	private Map<String, Object> shares() {
		Map<String, Object> shares = new LinkedHashMap<>();
		for (Map<String, Object> action : _actions) {
			if (intOf(action.get("Action")) == 1004 && str(action.get("TargetIdentifier")) != null) {
				shares.merge(str(action.get("TargetIdentifier")), 1, (a, b) -> (Integer)a + (Integer)b);
			}
		}
		Map<String, Object> reply = reply("ResponseShares", 0);
		reply.put("Shares", shares);
		return reply;
	}

	/** Answers every request of the list in order; one that is not answered as a message counts as failed. */
	private Map<String, Object> requestList(Map<String, Object> request) {
		List<Object> responses = new ArrayList<>();
		for (Object requestInList : list(request.get("Requests"))) {
			Object response = map(requestInList) != null ? dispatch(map(requestInList), null) : null;
			responses.add(response instanceof Map ? response : reply("FTResponse", 1));
		}
		Map<String, Object> reply = reply("ResponseList", 0);
		reply.put("Responses", responses);
		return reply;
	}

	/** The user's agenda log, oldest (by the event's own timestamp) first. */
	private Map<String, Object> events(User user) {
		List<Map<String, Object>> events = new ArrayList<>(_events.getOrDefault(user.id, Collections.emptyList()));
		events.sort(Comparator.comparingInt(event -> intOf(event.get("Timestamp"))));
		List<Object> replies = new ArrayList<>();
		for (Map<String, Object> event : events) {
			Map<String, Object> reply = reply("ResponseEvent", 0);
			reply.put("Identifier", event.get("Identifier"));
			reply.put("Class", event.get("Class"));
			reply.put("Timestamp", intOf(event.get("Timestamp")));
			reply.put("IsInAgenda", bool(event.get("IsInAgenda")));
			replies.add(reply);
		}
		Map<String, Object> reply = reply("ResponseEvents", 0);
		reply.put("Events", replies);
		return reply;
	}

	/**
	 * Results of every attendee of the project: per game the number of distinct things done (game 0 PDFs
	 * opened, 1 chatbot sessions finished, 2 beacons entered, 3 contents shared per network, 4 codes scanned),
	 * badge 1/2/3 from 1/3/5 of them, 10 points each.
	 */
	private Map<String, Object> games(int projectId) {
		Map<String, Object> results = new LinkedHashMap<>();
		for (User user : _users.values()) {
			if (!user.isDeleted && user.roleId == 0 && (projectId == 0 || user.projects.contains(projectId))) {
				List<Set<String>> done = new ArrayList<>();
				for (int game = 0; game < 5; game++) {
					done.add(new HashSet<>());
				}
				for (Map<String, Object> action : _actions) {
					if (intOf(action.get("UserId")) == user.id && (projectId == 0 || intOf(action.get("ProjectId")) == projectId)) {
						int game = List.of(1013, -1, 1011, 1004, 1012).indexOf(intOf(action.get("Action")));
						if (game >= 0) {
							done.get(game).add(action.get("TargetIdentifier") + "|" + action.get("Data"));
						}
					}
				}
				for (Map<String, Object> session : _chatbotSessions.values()) {
					if (intOf(session.get("UserId")) == user.id && (projectId == 0 || intOf(session.get("ProjectId")) == projectId) && intOf(session.get("EndedOn")) > 0) {
						done.get(1).add(str(session.get("Identifier")));
					}
				}
				Map<String, Object> resultsUser = new LinkedHashMap<>();
				for (int game = 0; game < 5; game++) {
					int count = done.get(game).size();
					int badge = 0;
					while (badge < BadgeThresholds.length && count >= BadgeThresholds[badge]) {
						badge++;
					}
					Map<String, Object> result = reply("ResponseResult", 0);
					result.put("Count", count);
					result.put("Badge", badge);
					result.put("Points", count * PointsPerCount);
					resultsUser.put(String.valueOf(game), result);
				}
				results.put(String.valueOf(user.id), resultsUser);
			}
		}
		Map<String, Object> reply = reply("ResponseGames", 0);
		reply.put("Results", results);
		return reply;
	}

	/** The user's finished chatbot sessions in the project. */
	private Map<String, Object> chatbot(User user, int projectId) {
		List<Object> sessions = new ArrayList<>();
		for (Map<String, Object> session : _chatbotSessions.values()) {
			if (intOf(session.get("UserId")) == user.id && (projectId == 0 || intOf(session.get("ProjectId")) == projectId) && intOf(session.get("EndedOn")) > 0) {
				Map<String, Object> reply = new LinkedHashMap<>();
				reply.put("ClassIdentifier", "RequestChatbotSession");
				reply.put("Identifier", session.get("Identifier"));
				reply.put("IdentifierConversation", session.get("IdentifierConversation"));
				sessions.add(reply);
			}
		}
		Map<String, Object> reply = reply("ResponseChatbot", 0);
		reply.put("Sessions", sessions);
		return reply;
	}

	private Map<String, Object> chatbotUpdate(User user, Map<String, Object> request) {
		for (Object sent : list(request.get("Sessions"))) {
			Map<String, Object> session = copy(map(sent));
			session.putIfAbsent("UserId", user.id);
			session.putIfAbsent("ProjectId", intOf(request.get("ProjectId")));
			_chatbotSessions.put(str(session.get("Identifier")), session);
		}
		if (map(request.get("Answers")) != null) {
			for (Map.Entry<String, Object> answers : map(request.get("Answers")).entrySet()) {
				for (Object answer : list(answers.getValue())) {
					_chatbotAnswers.computeIfAbsent(answers.getKey(), key -> new ArrayList<>()).add(map(answer));
				}
			}
		}
		return reply("FTResponse", 0);
	}

	// endregion

	///////////////////////////////////////////////////
	// region State helpers
	///////////////////////////////////////////////////

	/** The user as RequestUser answers it: every metadata definition with the user's value, the questions with the user's answers, the projects. */
	private Map<String, Object> ownUser(User user) {
		Map<String, Object> reply = publicUser(user);
		reply.put("StatusCode", user.projects.isEmpty() ? 2 : 0);
		reply.put("Metadatas", metadatas(user, true));
		List<Object> projects = new ArrayList<>();
		for (Integer projectId : user.projects) {
			if (_projects.containsKey(projectId)) {
				Map<String, Object> project = reply("ResponseProject", 0);
				project.putAll(_projects.get(projectId));
				projects.add(project);
			}
		}
		reply.put("Projects", projects);
		List<Object> questions = new ArrayList<>();
		for (Map<String, Object> question : _questions) {
			Map<String, Object> questionReply = reply("ResponseQuestion", 0);
			questionReply.putAll(copy(question));
			List<Object> answers = new ArrayList<>();
			for (Object answer : list(question.get("Answers"))) {
				Map<String, Object> answerReply = reply("ResponseQuestionAnswer", 0);
				answerReply.putAll(map(answer));
				answers.add(answerReply);
			}
			questionReply.put("Answers", answers);
			if (user.answers.get(str(question.get("Identifier"))) != null) {
				questionReply.put("Answer", user.answers.get(str(question.get("Identifier"))));
			}
			questions.add(questionReply);
		}
		reply.put("Questions", questions);
		return reply;
	}

	/** The user as other users see it (RequestUsers, RequestMessages): no projects, questions or empty metadata. */
	private Map<String, Object> publicUser(User user) {
		Map<String, Object> reply = reply("ResponseUser", 0);
		reply.put("Id", user.id);
		reply.put("Identifier", user.identifier);
		reply.put("RoleId", user.roleId);
		reply.put("IsConfirmed", user.isConfirmed);
		reply.put("IsDeleted", user.isDeleted);
		if (user.photo != null) {
			reply.put("Photo", copy(user.photo));
		}
		reply.put("Metadatas", metadatas(user, false));
		return reply;
	}

	private List<Object> metadatas(User user, boolean all) {
		List<Object> metadatas = new ArrayList<>();
		for (Map<String, Object> definition : _metadatas) {
			String value = user.metadata.get(intOf(definition.get("Id")));
			if (all || value != null) {
				Map<String, Object> metadata = reply("ResponseMetadata", 0);
				metadata.put("Id", intOf(definition.get("Id")));
				metadata.put("Name", definition.get("Name"));
				if (value != null) {
					metadata.put("Value", value);
				}
				metadatas.add(metadata);
			}
		}
		return metadatas;
	}

	private User userWithIdentifier(String identifier) {
		for (User user : _users.values()) {
			if (user.identifier != null && user.identifier.equals(identifier)) {
				return user;
			}
		}
		return null;
	}

	private static <K> void setValue(Map<K, String> values, K key, String value) {
		if (value == null || value.isEmpty()) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/** A new message; an identifier already stored keeps its MessageId (the stored one is replaced). */
	private Map<String, Object> newMessage(String identifier, int senderId, int senderRoleId, String receiver, int receiverRoleId, String text) {
		Map<String, Object> message = reply("ResponseMessage", 0);
		message.put("Identifier", identifier != null ? identifier : UUID.randomUUID().toString());
		Map<String, Object> stored = storedMessage(str(message.get("Identifier")));
		message.put("MessageId", stored != null ? stored.get("MessageId") : _nextMessageId++);
		message.put("Sender", senderId);
		message.put("SenderRoleId", senderRoleId);
		message.put("ReceiverRoleId", receiverRoleId);
		if (receiver != null && !receiver.isEmpty()) {
			message.put("Receiver", receiver);
		}
		if (text != null) {
			message.put("Text", text);
		}
		message.put("CreatedOn", now());
		message.put("VisibleFrom", now());
		message.put("IsDeleted", false);
		return message;
	}

	private Map<String, Object> storedMessage(String identifier) {
		for (Map<String, Object> message : _messages) {
			if (message.get("Identifier").equals(identifier)) {
				return message;
			}
		}
		return null;
	}

	private void storeMessage(Map<String, Object> message) {
		Map<String, Object> stored = storedMessage(str(message.get("Identifier")));
		if (stored != null) {
			_messages.set(_messages.indexOf(stored), message);
		} else {
			_messages.add(message);
		}
		_messageRevisions.put(str(message.get("Identifier")), ++_revision);
	}

	private void setLike(int userId, String targetIdentifier, boolean isLike, int createdOn) {
		Map<String, Map<String, Object>> likesUser = _likes.computeIfAbsent(userId, key -> new LinkedHashMap<>());
		Map<String, Object> stored = likesUser.get(targetIdentifier);
		if (stored == null || createdOn >= intOf(stored.get("CreatedOn"))) {
			Map<String, Object> like = reply("ResponseLike", 0);
			like.put("TargetIdentifier", targetIdentifier);
			like.put("CreatedOn", createdOn);
			like.put("IsLike", isLike);
			likesUser.put(targetIdentifier, like);
		}
	}

	/** A resource the app sends back (photo, message image) is answered as the backend knows it, else as sent. */
	private Map<String, Object> resourceSent(Map<String, Object> sent) {
		if (sent == null) {
			return null;
		}
		Map<String, Object> known = resourceInfo(sent.get("Hash") + "." + sent.get("Extension"));
		return known != null ? known : sent;
	}

	/** The FTResponseResource of an uploaded or seeded file "hash.ext", or null when there is no such file. */
	private Map<String, Object> resourceInfo(String name) {
		if (!_resources.containsKey(name)) {
			byte[] data = resourceData(name);
			if (data == null) {
				return null;
			}
			_resources.put(name, describeResource(name, name, data));
		}
		return _resources.get(name);
	}

	private byte[] resourceData(String name) {
		if (name == null) {
			return null;
		}
		if (_uploads.containsKey(name)) {
			return _uploads.get(name);
		}
		File file = new File(_directory, "resources/" + name);
		try {
			return new File(name).getName().equals(name) && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private Map<String, Object> describeResource(String name, String fileName, byte[] data) {
		String extension = name.substring(name.lastIndexOf('.') + 1);
		int[] size = imageSize(data);
		Map<String, Object> resource = reply("FTResponseResource", 0);
		resource.put("Id", _nextResourceId++);
		resource.put("Hash", name.substring(0, name.lastIndexOf('.')));
		resource.put("Extension", extension);
		resource.put("FileName", fileName);
		resource.put("MediaType", Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "pdf", "application/pdf", "mp4", "video/mp4")
				.getOrDefault(extension, "application/octet-stream"));
		resource.put("Size", data.length);
		resource.put("Length", 0);
		resource.put("PixelWidth", size[0]);
		resource.put("PixelHeight", size[1]);
		return resource;
	}

	/** "png" or "jpg" from the file's signature, else null. */
	private static String imageType(byte[] data) {
		if (data.length > 24 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "png";
		}
		if (data.length > 4 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "jpg";
		}
		return null;
	}

	/** Width and height from a PNG IHDR or a JPEG start-of-frame header; 0, 0 for anything else. */
	private static int[] imageSize(byte[] data) {
		String type = imageType(data);
		if ("png".equals(type)) {
			return new int[] { readInt(data, 16, 4), readInt(data, 20, 4) };
		}
		if ("jpg".equals(type)) {
			int index = 2;
			while (index + 9 < data.length) {
				int marker = data[index + 1] & 0xff;
				if ((data[index] & 0xff) != 0xff || marker == 0xff) {
					index++;
				} else if (marker == 0x01 || (marker >= 0xd0 && marker <= 0xd8)) {
					index += 2;
				} else if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
					return new int[] { readInt(data, index + 7, 2), readInt(data, index + 5, 2) };
				} else {
					index += 2 + readInt(data, index + 2, 2);
				}
			}
		}
		return new int[] { 0, 0 };
	}

	private static int readInt(byte[] data, int offset, int length) {
		int value = 0;
		for (int index = 0; index < length; index++) {
			value = (value << 8) | (data[offset + index] & 0xff);
		}
		return value;
	}

	private static String sha1(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private static int now() {
		return (int)(System.currentTimeMillis() / 1000);
	}

	private static Map<String, Object> reply(String classIdentifier, int statusCode) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("ClassIdentifier", classIdentifier);
		reply.put("StatusCode", statusCode);
		return reply;
	}

	/** Deep copy of parsed JSON in which whole numbers become Integer (Gson reads every number as Double). */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T value) {
		Object result = value;
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>)value).entrySet()) {
				map.put(entry.getKey(), copy(entry.getValue()));
			}
			result = map;
		} else if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object item : (List<Object>)value) {
				list.add(copy(item));
			}
			result = list;
		} else if (value instanceof Double && (Double)value == Math.rint((Double)value) && Math.abs((Double)value) <= Integer.MAX_VALUE) {
			result = ((Double)value).intValue();
		}
		return (T)result;
	}

	private static int intOf(Object value) {
		return value instanceof Number ? ((Number)value).intValue() : 0;
	}

	private static String str(Object value) {
		return value instanceof String ? (String)value : null;
	}

	private static boolean bool(Object value) {
		return Boolean.TRUE.equals(value);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return value instanceof Map ? (Map<String, Object>)value : null;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object value) {
		return value instanceof List ? (List<Object>)value : Collections.emptyList();
	}

	// endregion

	///////////////////////////////////////////////////
	// region For tests: acting as other users, and what was received
	///////////////////////////////////////////////////

	/**
	 * Posts a message as the user fromUserId (e.g. the concierge, Id 3): toIdentifier is a user's Identifier
	 * (chat), a content id (comment) or null (timeline post, ReceiverRoleId 3). Returns the message Identifier.
	 */
	public synchronized String postMessage(int fromUserId, String toIdentifier, String text) {
		Map<String, Object> message = newMessage(null, fromUserId, _users.get(fromUserId).roleId, toIdentifier, toIdentifier == null ? 3 : 0, text);
		storeMessage(message);
		return str(message.get("Identifier"));
	}

	/** Posts a notification (SenderRoleId 4, sent by the concierge) to one user's Identifier, or to everyone when null. */
	public synchronized String postNotification(String toIdentifier, String text) {
		return postNotification(toIdentifier, text, null);
	}

	/** A notification with Data (e.g. "2": a content id to open, "1": an address). */
	public synchronized String postNotification(String toIdentifier, String text, Map<String, Object> data) {
		Map<String, Object> message = newMessage(null, userWithIdentifier("concierge").id, 4, toIdentifier, 0, text);
		if (data != null) {
			message.put("Data", data);
		}
		storeMessage(message);
		return str(message.get("Identifier"));
	}

	/** Marks a message deleted; the next RequestMessages hands the deletion on. */
	public synchronized void deleteMessage(String identifier) {
		Map<String, Object> message = storedMessage(identifier);
		message.put("IsDeleted", true);
		storeMessage(message);
	}

	public synchronized void like(int userId, String targetIdentifier) {
		setLike(userId, targetIdentifier, true, now());
	}

	/** Stores a finished chatbot session of userId, as that user's app on another device would have sent it. */
	public synchronized void finishChatbotSession(int userId, int projectId, String identifierConversation) {
		Map<String, Object> session = new LinkedHashMap<>();
		session.put("ClassIdentifier", "RequestChatbotSession");
		session.put("Identifier", UUID.randomUUID().toString());
		session.put("IdentifierConversation", identifierConversation);
		session.put("UserId", userId);
		session.put("ProjectId", projectId);
		session.put("StartedOn", now());
		session.put("EndedOn", now());
		_chatbotSessions.put((String)session.get("Identifier"), session);
	}

	/** Logs an action as if userId's app had sent it (counts for shares and games). */
	public synchronized void addAction(int userId, int projectId, int action, String targetIdentifier, String data) {
		Map<String, Object> request = reply("RequestAction", 0);
		request.remove("StatusCode");
		request.put("UserId", userId);
		request.put("ProjectId", projectId);
		request.put("Action", action);
		if (targetIdentifier != null) {
			request.put("TargetIdentifier", targetIdentifier);
		}
		if (data != null) {
			request.put("Data", data);
		}
		request.put("CreatedOn", now());
		_actions.add(request);
	}

	/** Sets (null or empty: removes) a metadata value of a user, as that user's own profile change would. */
	public synchronized void setUserMetadata(int userId, int metadataId, String value) {
		User user = _users.get(userId);
		setValue(user.metadata, metadataId, value);
		user.revision = ++_revision;
	}

	/** Confirms or unconfirms a user, as that user's own profile update would. */
	public synchronized void setUserConfirmed(int userId, boolean isConfirmed) {
		User user = _users.get(userId);
		user.isConfirmed = isConfirmed;
		user.revision = ++_revision;
	}

	/** Removes a user: RequestUser answers StatusCode 1, RequestUsers hands on IsDeleted. */
	public synchronized void removeUser(int userId) {
		User user = _users.get(userId);
		user.isDeleted = true;
		user.revision = ++_revision;
	}

	/** The requests received with this ClassIdentifier (RequestActions inside a RequestList included), oldest first. */
	public synchronized List<Map<String, Object>> getRequests(String classIdentifier) {
		List<Map<String, Object>> requests = new ArrayList<>();
		for (Map<String, Object> request : _received) {
			if (classIdentifier.equals(request.get("ClassIdentifier"))) {
				requests.add(copy(request));
			}
		}
		return requests;
	}

	/** The user as RequestUser would answer it (IsConfirmed, Photo, Metadatas, Questions with Answer, Projects). */
	public synchronized Map<String, Object> getUser(int userId) {
		return copy(ownUser(_users.get(userId)));
	}

	public synchronized String getUserMetadata(int userId, int metadataId) {
		return _users.get(userId).metadata.get(metadataId);
	}

	public synchronized String getPushToken(int userId) {
		return _users.get(userId).pushToken;
	}

	/** Every stored message (deleted ones with IsDeleted true), oldest first. */
	public synchronized List<Map<String, Object>> getMessages() {
		return copy(_messages);
	}

	// endregion
}
