/*
 * Заместител (stand-in) на външната SOAP услуга "Classifications" (http://meta.data.bg/Classifications),
 * от която SysClassifAdapter.buildByWebService зарежда динамични класификации.
 * Публикува ClassificationsPortType на localhost (JAX-WS RI с HTTP сървъра на JDK) и отговаря на
 * GetNomenclature с номенклатурите от подаден XML файл (виж classif-sample.xml):
 *   <nomenclatures>
 *     <nomenclature argument="..." language="1"> ...елементи като типа Nomenclature... </nomenclature>
 *   </nomenclatures>
 * Спазва аргумента на заявката, toLevel (само елементи с ниво <= toLevel) и езика (при липса на
 * номенклатура на поискания език - първата с този аргумент). Непознат аргумент -> ClassificationsFault.
 * Стартиране (от корена на проекта): mvn -q compile exec:java -Dexec.mainClass=com.ib.stubs.classif.ClassificationsStub
 *   -Dexec.args="8095 stubs/com/ib/stubs/classif/classif-sample.xml"
 * Адрес на услугата: http://localhost:<port>/Classifications
 */
package com.ib.stubs.classif;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ib.system.ws.classif.ClassificationsFault;
import com.ib.system.ws.classif.ClassificationsFault_Exception;
import com.ib.system.ws.classif.ClassificationsPortType;
import com.ib.system.ws.classif.GetNomenclatureRequest;
import com.ib.system.ws.classif.GetNomenclatureResult;
import com.ib.system.ws.classif.Nomenclature;
import com.ib.system.ws.classif.NomenclatureElement;

@WebService(serviceName = "Classifications", portName = "ClassificationsPort", targetNamespace = "http://meta.data.bg/Classifications",
	endpointInterface = "com.ib.system.ws.classif.ClassificationsPortType")
public class ClassificationsStub implements ClassificationsPortType {

	static final String VERSION = "stub-1.0";

	private final List<String[]> keys = new ArrayList<>(); // {argument, language}
	private final List<Nomenclature> nomenclatures = new ArrayList<>();

	/** @param dataFile XML файл с номенклатурите */
	public ClassificationsStub(File dataFile) throws Exception {
		Unmarshaller u = JAXBContext.newInstance(Nomenclature.class).createUnmarshaller();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getElementsByTagName("nomenclature");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			keys.add(new String[] { node.getAttribute("argument"), node.getAttribute("language") });
			nomenclatures.add(u.unmarshal(node, Nomenclature.class).getValue());
		}
	}

	/** Публикува услугата на http://localhost:port/Classifications */
	public static Endpoint publish(int port, File dataFile) throws Exception {
		return Endpoint.publish("http://localhost:" + port + "/Classifications", new ClassificationsStub(dataFile));
	}

	public static void main(String[] args) throws Exception {
		publish(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Classifications stand-in: http://localhost:" + args[0] + "/Classifications (Ctrl+C за край)");
	}

	@Override
	public String version() {
		return VERSION;
	}

	@Override
	public GetNomenclatureResult getNomenclature(GetNomenclatureRequest request) throws ClassificationsFault_Exception {
		Nomenclature found = null;
		for (int i = 0; i < keys.size(); i++) {
			if (!keys.get(i)[0].equals(request.getRequestArgument())) {
				continue;
			}
			if (found == null) {
				found = nomenclatures.get(i);
			}
			if (keys.get(i)[1].equals(request.getLanguage())) {
				found = nomenclatures.get(i);
				break;
			}
		}
		if (found == null) {
			ClassificationsFault fault = new ClassificationsFault();
			fault.setMessage("Unknown request argument");
			fault.setDetail(request.getRequestArgument());
			throw new ClassificationsFault_Exception("Unknown request argument: " + request.getRequestArgument(), fault);
		}

		Nomenclature nom = new Nomenclature();
		nom.setCode(found.getCode());
		nom.setSYSname(found.getSYSname());
		nom.setName(found.getName());
		for (NomenclatureElement e : found.getElement()) {
			int level = e.getLevel() == null ? 1 : e.getLevel();
			if (request.getToLevel() == null || level <= request.getToLevel()) {
				nom.getElement().add(e);
			}
		}
		GetNomenclatureResult result = new GetNomenclatureResult();
		result.setStatus("OK");
		result.setNomenclature(nom);
		return result;
	}
}
