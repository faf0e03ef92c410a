package no.callalia.javaais;

import no.callalia.javaais.reports.Report;

/**
 * Receives the reports parsed by ReportFactory.
 */

public interface ReportListener{

	/**
	 * Called for each successfully parsed and validated AIS message
	 * 
	 * @param report the parsed message
	 */
	void reportReceived(Report report);
}
