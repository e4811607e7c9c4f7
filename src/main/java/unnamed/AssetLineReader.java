/*
 * Loads a text asset and splits it into statements separated by semicolons. readStatements opens
 * the asset through the AssetManager and hands the stream to readWithoutComments, which drops
 * comment and blank lines and joins the remaining lines with spaces. readStatements then cuts the
 * joined text at each semicolon that is not inside single quotes. The asset stream is closed in a
 * finally block, whether reading succeeds or fails.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class AssetLineReader {

    /**
     * Statements come back trimmed, in file order and without their semicolons, and a last piece
     * with no closing semicolon is still kept. Example: the text a; 'x;y' ;b yields a, then 'x;y',
     * then b.
     */
    public static List<String> readStatements(String filename, AssetManager assetManager) throws IOException {
        InputStream statements = assetManager.open(filename);
        try {
            String expression = AssetLineReader.readWithoutComments(statements);

            List<String> result = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // This is a parity flag: each single quote flips it between 0 and 1, so a doubled
            // quote '' leaves it where it was. A semicolon splits the text only while the flag is
            // 0.
            int insideQuotes = 0;

            char[] chars = expression.toCharArray();
            for (int i = 0; i < expression.length(); i++) {
                if (chars[i] == '\'')
                    insideQuotes ^= 1;
                if (chars[i] == ';' && insideQuotes == 0) {
                    // Back-to-back semicolons add nothing, because an empty builder is skipped.
                    if (sb.length() > 0) {
                        result.add(sb.toString().trim());
                        sb = new StringBuilder();
                    }
                    continue;
                }

                sb.append(chars[i]);

            }

            if (sb.length() > 0)
                result.add(sb.toString().trim());

            return result;
        } finally {
            statements.close();
        }
    }

    private static String readWithoutComments(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(stream);
        try {
            BufferedReader br = new BufferedReader(isr);
            try {
                // partialComment records which block opener is still unclosed; null means ordinary
                // text is being read.
                String rawLine, partialComment = null;
                while ((rawLine = br.readLine()) != null) {
                    String line = rawLine.trim();
                    if (null == partialComment) {
                        if (line.startsWith("/*")) {
                            if (!line.endsWith("*/")) {
                                partialComment = "/*";
                            }
                            continue;
                        }
                        if (line.startsWith("{")) {
                            if (!line.endsWith("}")) {
                                partialComment = "{";
                            }
                            continue;
                        }
                        if (!line.startsWith("--") && !line.equals("")) {
                            sb.append(" ").append(line);
                        }
                    } else if (partialComment.equals("/*")) {
                        if (line.endsWith("*/"))
                            partialComment = null;
                    } else if (partialComment.equals("{")) {
                        if (line.endsWith("}"))
                            partialComment = null;
                    }
                }
            } finally {
                br.close();
            }
        } finally {
            isr.close();
        }
        return sb.toString();
    }
}
