package third_party.multipartrequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Stands in for ServletMultipartRequest of the outside upload parser (see MultipartRequest),
 * which cannot be had here: parses the multipart/form-data request of a servlet and saves each
 * uploaded file under a temporary name in the save directory (the caller renames it); a file
 * larger than maxReadBytes is not saved, its FILE part is null. Hands the parsing on to
 * commons-fileupload.
 */
public class ServletMultipartRequest extends MultipartRequest {

	/**
	 * @param debugLevel above 0: every part is written to the servlet log
	 * @param encoding of the fields and file names; null: the request's, else ISO-8859-1
	 */
	public ServletMultipartRequest(HttpServletRequest request, String saveDirectory, int maxReadBytes,
	                               int debugLevel, String encoding) throws IOException {
		super(encoding != null ? encoding
			: request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "ISO-8859-1");
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding(getEncoding());
		try {
			for (FileItem item : upload.parseRequest(request)) {
				if (debugLevel > 0)
					request.getServletContext().log("ServletMultipartRequest: " + item.getFieldName()
						+ (item.isFormField() ? "" : " file " + item.getName() + ", " + item.getSize() + " bytes"));
				if (item.isFormField()) {
					addURLParameter(item.getFieldName(), item.getString(getEncoding()));
					continue;
				}
				File file = null;
				if (item.getName() != null && !item.getName().equals("") && item.getSize() <= maxReadBytes) {
					file = File.createTempFile("upload", ".tmp", new File(saveDirectory));
					try (InputStream in = item.getInputStream()) {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				addFile(item.getFieldName(), item.getName(), item.getContentType(), item.getSize(), file);
				item.delete();
			}
		} catch (FileUploadException e) {
			throw new IOException(e);
		}
	}
}
