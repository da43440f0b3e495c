/*
 * Reads the host, the port and the always-on-top flag from settings.xml in the working directory
 * at construction, with one XPath lookup per value. A missing file or a parse failure shows an
 * error dialog and ends the process, so callers never receive a half-loaded settings object.
 */
package dorvalor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DorvaLorSettings {

    private static final String SETTINGS_FILE = "settings.xml";

    private String host;

    private int port;
    
    private boolean alwaysontop;

    public DorvaLorSettings() {
        loadSettings();
    }

    /**
     * The port text must parse as an int or Integer.parseInt throws NumberFormatException;
     * alwaysontop is true only for the exact, case-sensitive text true, so True or a value padded
     * with spaces counts as false.
     */
    public void loadSettings() {
        host = getValue("host");
        port = Integer.parseInt(getValue("port"));
        String alwaysontopRaw = getValue("alwaysontop");
        if(alwaysontopRaw.equals("true")){
        	alwaysontop = true;
        }
        else{
        	alwaysontop = false;
        }
        
    }

    /**
     * Parses the whole file again on every call, so loadSettings reads it three times. The
     * expression //name yields the text of the first element with that name anywhere in the
     * document; for example, //port on <settings><port>8080</port></settings> gives 8080.
     */
    private String getValue(String nodeName) {
        try {
            // DOCTYPE declarations are refused so no external entities get resolved
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new FileInputStream(SETTINGS_FILE));
            XPath xpath = XPathFactory.newInstance().newXPath();

            String expression = String.format("//%s", nodeName);

            return (String) xpath.evaluate(expression, document, XPathConstants.STRING);
        } catch (FileNotFoundException e) {
            GuiUtil.showFriendlyErrorMessage(null, "Het bestand settings.xml kon niet worden gevonden", "E1003: settings.xml could not be found");
            System.exit(0);
        } catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e) {
            GuiUtil.showFriendlyErrorMessage(null, "Fout ij het lezen van het settings.xml bestand", "E1002: settings.xml contains XML parse error");
            System.exit(0);
        }
        
        return null;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
    
    public boolean getAlwaysontop(){
    	return alwaysontop;
    }
}
