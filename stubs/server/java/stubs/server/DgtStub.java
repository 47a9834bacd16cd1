// Stand-in for the DGT exam-results service, for tests and local runs: GET with nif, dataExamen,
// dataNaixement (dd/MM/yyyy) and permis (licence code) looks the exam up in stubs/server/data/dgt.tsv.
// Answers {"trobat":true,"nom","nif","permis","dataExamen","proves":[{"tipus","qualificacio","errors"}]},
// {"trobat":false} when there is no record, or 400 when a parameter is missing.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class DgtStub {

	public static HttpServer start(int port) throws IOException {
		List<String[]> examens = WebServiceStub.llegeix("dgt.tsv");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			Map<String, String> q = WebServiceStub.query(ex);
			String[] dades = { q.get("nif"), q.get("dataNaixement"), q.get("dataExamen"), q.get("permis") };
			if (Arrays.asList(dades).contains(null)) {
				WebServiceStub.envia(ex, 400, "{\"error\":\"falten parametres\"}");
				return;
			}
			String clau = String.join("\t", dades);
			String resposta = "{\"trobat\":false}";
			for (String[] e : examens)
				if (clau.equalsIgnoreCase(e[0] + "\t" + e[1] + "\t" + e[2] + "\t" + e[3])) {
					StringJoiner proves = new StringJoiner(",", "[", "]");
					for (int i = 6; i + 2 < e.length; i += 3)
						proves.add("{\"tipus\":" + WebServiceStub.str(e[i]) + ",\"qualificacio\":" + WebServiceStub.str(e[i + 1])
								+ ",\"errors\":" + WebServiceStub.str(e[i + 2]) + "}");
					resposta = "{\"trobat\":true,\"nom\":" + WebServiceStub.str(e[4]) + ",\"nif\":" + WebServiceStub.str(e[0])
							+ ",\"permis\":" + WebServiceStub.str(e[5]) + ",\"dataExamen\":" + WebServiceStub.str(e[2])
							+ ",\"proves\":" + proves + "}";
				}
			WebServiceStub.envia(ex, 200, resposta);
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("DgtStub: http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
	}
}
