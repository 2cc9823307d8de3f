/*
 * A stand-in for an Appium server with an iPhone, so that the helpers run here: it answers the W3C
 * requests that they send from a screen file shaped like XCUITest's page source, and prints each
 * gesture that the device gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.openqa.selenium.json.Json;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppiumStandIn {

	/** The gestures that the device got, a line each --> read by tests in the same JVM. */
	public static final List<String> GESTURES = new CopyOnWriteArrayList<String>();
	/** The listening server --> its address tells the port. */
	public static HttpServer server;
	static final Json JSON = new Json();
	static final XPath XPATH = XPathFactory.newInstance().newXPath();
	static final Set<String> sessions = new HashSet<String>();
	static Document screen;
	static NodeList elements;

	/** A W3C error --> answered with its HTTP status and name. */
	static class Failure extends RuntimeException {
		final int status;
		final String error;

		Failure(int status, String error, String message) {
			super(message);
			this.status = status;
			this.error = error;
		}
	}

	/** Serves http://127.0.0.1:PORT/wd/hub.
	 * 
	 * @param args --> the port (default 4723; 0 takes a free one) and the screen file (default stubs/screen.xml)
	 */
	public static void main(String[] args) throws Exception {
		screen = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args.length > 1 ? args[1] : "stubs/screen.xml"));
		elements = screen.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			elements.item(i).setUserData("id", String.valueOf(i), null);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 4723), 0);
		server.createContext("/wd/hub/", AppiumStandIn::handle);
		server.start();
		System.out.println("Appium stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/wd/hub");
	}

	static void handle(HttpExchange exchange) throws IOException {
		String[] p = exchange.getRequestURI().getPath().substring(8).split("/");
		String method = exchange.getRequestMethod();
		String text = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
		Map<String, Object> body = text.isEmpty() ? new HashMap<String, Object>() : JSON.<Map<String, Object>>toType(text, Json.MAP_TYPE);
		try {
			if (!p[0].equals("session")) {
				throw new Failure(404, "unknown command", method + " " + exchange.getRequestURI());
			}
			// Capabilities sent by the client are ignored here and every session answers
			// platformName iOS, whereas a real Appium server builds its driver from the
			// capabilities it is given.
			if (p.length == 1 && method.equals("POST")) {
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				Map<String, Object> session = new HashMap<String, Object>();
				session.put("sessionId", id);
				session.put("capabilities", Collections.singletonMap("platformName", "iOS"));
				send(exchange, 200, session);
				return;
			}
			if (!sessions.contains(p[1])) {
				throw new Failure(404, "invalid session id", "No session " + p[1]);
			}
			Element e = p.length > 4 && p[2].equals("element") ? element(p[3]) : null;
			String command = method + " " + (e != null ? p[4] : String.join("/", Arrays.copyOfRange(p, 2, p.length)));
			Object value = null;
			switch (command) {
			case "DELETE ":
				sessions.remove(p[1]);
				break;
			case "POST element":
			case "POST elements":
				NodeList found = (NodeList) XPATH.evaluate(xpath((String) body.get("using"), (String) body.get("value")), e != null ? e : screen, XPathConstants.NODESET);
				List<Object> references = new ArrayList<Object>();
				for (int i = 0; i < found.getLength(); i++) {
					String id = (String) found.item(i).getUserData("id");
					Map<String, Object> reference = new HashMap<String, Object>();
					reference.put("element-6066-11e4-a52e-4f735466cecf", id);
					reference.put("ELEMENT", id);
					references.add(reference);
				}
				if (command.endsWith("s")) {
					value = references;
				} else if (references.isEmpty()) {
					throw new Failure(404, "no such element", "No element matches " + body);
				} else {
					value = references.get(0);
				}
				break;
			case "GET displayed":
				value = notFalse(e, "visible");
				break;
			case "GET enabled":
				value = notFalse(e, "enabled");
				break;
			case "GET selected":
				value = "true".equals(e.getAttribute("selected"));
				break;
			case "GET name":
				value = e.getTagName();
				break;
			case "GET attribute":
				value = p[5].equals("index") && e.getTagName().equals("option") ? XPATH.evaluate("count(preceding-sibling::option)", e)
						: e.hasAttribute(p[5]) ? e.getAttribute(p[5]) : null;
				break;
			case "POST click":
				if (e.getTagName().equals("option")) {
					NodeList options = e.getParentNode().getChildNodes();
					for (int i = 0; i < options.getLength(); i++) {
						if (options.item(i) instanceof Element) {
							((Element) options.item(i)).removeAttribute("selected");
						}
					}
					e.setAttribute("selected", "true");
				}
				gesture("tap " + describe(e));
				break;
			case "POST value":
				e.setAttribute("value", (String) body.get("text"));
				gesture("type " + body.get("text") + " into " + describe(e));
				break;
			// Only longPress and release are understood here and any other action gives an error,
			// while Appium's touch actions also include press, tap, moveTo and wait.
			case "POST touch/perform":
				for (Object action : (List<?>) body.get("actions")) {
					Map<?, ?> step = (Map<?, ?>) action;
					if (step.get("action").equals("longPress")) {
						gesture("long press " + describe(element(((Map<?, ?>) step.get("options")).get("element"))));
					} else if (!step.get("action").equals("release")) {
						throw new Failure(500, "unsupported operation", "Unsupported action " + step);
					}
				}
				break;
			// Only the mobile: scroll script runs here, and it is just logged with nothing on the
			// screen moving, whereas the XCUITest driver has many mobile: commands.
			case "POST execute/sync":
				if (!((String) body.get("script")).replaceAll("\\s", "").equals("mobile:scroll")) {
					throw new Failure(500, "javascript error", "Unsupported script " + body.get("script"));
				}
				Map<?, ?> scroll = (Map<?, ?>) ((List<?>) body.get("args")).get(0);
				gesture("scroll " + scroll.get("direction") + (scroll.get("element") == null ? ""
						: " " + describe(element(scroll.get("element")))));
				break;
			// The PNG shows only outlined element frames on white, not what a device would
			// display.
			case "GET screenshot":
				value = screenshot();
				break;
			default:
				throw new Failure(404, "unknown command", method + " " + exchange.getRequestURI());
			}
			send(exchange, 200, value);
		} catch (Failure failure) {
			error(exchange, failure.status, failure.error, failure.getMessage());
		} catch (Exception failure) {
			error(exchange, 500, "unknown error", failure.toString());
		}
	}

	/** The XPath of a W3C locator --> relative to the element searched under. */
	static String xpath(String using, String value) {
		String literal = value.contains("'") ? "\"" + value + "\"" : "'" + value + "'";
		switch (using) {
		case "xpath":
			return value;
		case "id":
		case "name":
			return ".//*[@name=" + literal + "]";
		case "class name":
			return ".//*[@type=" + literal + "]";
		case "tag name":
			return ".//*[name()=" + literal + "]";
		// Only == comparisons joined by AND or OR become XPath here, so NSPredicate's other
		// operators, such as CONTAINS or BEGINSWITH, are not translated.
		case "-ios predicate string":
			// A quoted text may hold \' and \\, as in NSPredicate; XPath gets it between double quotes.
			return ".//*[" + value.replaceAll("(\\w+) == '((?:[^'\\\\]|\\\\.)*)'", "@$1=\"$2\"").replace("\\'", "'").replace("\\\\", "\\").replace(" AND ", " and ").replace(" OR ", " or ") + "]";
		default:
			throw new Failure(400, "invalid argument", "Unsupported locator " + using);
		}
	}

	/** The element of a W3C element id --> its place among the screen's elements. */
	static Element element(Object id) {
		return (Element) elements.item(Integer.parseInt((String) id));
	}

	/** A true-or-false attribute --> true unless it says "false". */
	static boolean notFalse(Element e, String name) {
		return !"false".equals(e.getAttribute(name));
	}

	static String describe(Element e) {
		return e.getTagName() + " " + (e.hasAttribute("name") ? e.getAttribute("name") : e.getTextContent().trim());
	}

	static void gesture(String line) {
		System.out.println(line);
		GESTURES.add(line);
	}

	/** The screen as a PNG --> each visible element's frame outlined, in base64. */
	static String screenshot() throws IOException {
		Element root = screen.getDocumentElement();
		BufferedImage image = new BufferedImage(Integer.parseInt(root.getAttribute("width")), Integer.parseInt(root.getAttribute("height")), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.setColor(Color.BLACK);
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			if (e.hasAttribute("width") && notFalse(e, "visible")) {
				graphics.drawRect(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y")), Integer.parseInt(e.getAttribute("width")) - 1, Integer.parseInt(e.getAttribute("height")) - 1);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	static void send(HttpExchange exchange, int status, Object value) throws IOException {
		byte[] bytes = JSON.toJson(Collections.singletonMap("value", value)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static void error(HttpExchange exchange, int status, String error, String message) throws IOException {
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("error", error);
		value.put("message", message);
		value.put("stacktrace", "");
		send(exchange, status, value);
	}
}
