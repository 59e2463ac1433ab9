package fr.velvania.demo.servlet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet utilisee pour generer une forte charge d'entrees/sorties
 * pour la demonstration de Jade.
 */
public class ServletIO extends HttpServlet {

	private static final long serialVersionUID = 853609749544967350L;
	
	
	/**
	 * Gives each completed write its own file, overload0, overload1 and so on. It advances only
	 * when no IOException occurs.
	 */
	private int compteur = 0;

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    // Generation d'une forte IO avec ecriture de 5000 lettres dans un fichier
    synchronized (this) {
    try {
    	FileWriter fw = new FileWriter(new File("/home/demouser/tmp/overload" + compteur));
    	
    	for (int i = 0; i < 5000; i++) {
    		fw.write("a");
    		// Flushing after every character turns one buffered write into 5000 separate writes,
    		// which is the I/O load.
    		fw.flush();
    	}
		fw.close();
		
		// Incremente le compteur
		compteur++;
	} catch (IOException e) {
		e.printStackTrace();
	}
    }
    
    // Set the content type of the response we are about to send
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    // Reply with the host name of this server
    out.println(InetAddress.getLocalHost().getCanonicalHostName());
  }

  // Methode permettant de gerer les demandes POST en GET
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // POST is handled exactly like GET.
    doGet(request, response);
  }
}
