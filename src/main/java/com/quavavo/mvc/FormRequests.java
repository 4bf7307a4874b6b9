package com.quavavo.mvc;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The request's form as a Map: each field maps to its String value, or to a String[] when it
 * has several. In a multipart request each uploaded file is saved under the temporary location
 * and maps to that File.
 */
public class FormRequests extends HashMap<String, Object> {

    public FormRequests(HttpServletRequest request, File tempLocation) {
        if (ServletFileUpload.isMultipartContent(request)) {
            try {
                DiskFileItemFactory factory = new DiskFileItemFactory();
                factory.setRepository(tempLocation);
                List<FileItem> items = new ServletFileUpload(factory).parseRequest(request);
                for (FileItem item : items) {
                    if (item.isFormField()) {
                        addValue(item.getFieldName(), item.getString(request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding()));
                    } else if (item.getName() != null && !item.getName().isEmpty()) {
                        // only the file's own name is kept, whatever path the browser sent
                        File file = new File(tempLocation, new File(item.getName()).getName());
                        item.write(file);
                        put(item.getFieldName(), file);
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(FormRequests.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            Enumeration<String> names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                for (String value : request.getParameterValues(name)) {
                    addValue(name, value);
                }
            }
        }
    }

    private void addValue(String name, String value) {
        Object old = get(name);
        if (old == null) {
            put(name, value);
        } else {
            String[] olds = old instanceof String[] ? (String[]) old : new String[]{(String) old};
            String[] values = new String[olds.length + 1];
            System.arraycopy(olds, 0, values, 0, olds.length);
            values[olds.length] = value;
            put(name, values);
        }
    }
}
