/*
 * Turns a declaration into text: a block comment wrapped from its description, then an invocation
 * line such as int = add(int, int);. format builds the text dropped into the editor, and
 * getFormattedDescription strips the comment markers from the same wrapped text for tooltips.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

class IntrinsicInvocationFormatter {

    private static final String FUNCTION_SIGNATURE_FORMAT = "%s%n%s%s%s;%n"; //$NON-NLS-1$
    private static final String COMMENT_PREFIX = "\n/*"; //$NON-NLS-1$
    private static final String COMMENT_LINE_PREFIX = " * "; //$NON-NLS-1$
    private static final String COMMENT_POSTFIX = "*/"; //$NON-NLS-1$
    private static final String LF = "\r\n"; //$NON-NLS-1$
    // Number of characters after which a comment line is wrapped
    private static final int COMMENT_LINE_LENGTH = 80;

    static String getFormattedDescription(IntrinsicDeclaration id) {
        return getComment(id).replaceAll("( \\* )|(\\/\\*)|(\\*\\/)", "").replaceAll(" \r\n", "\r\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    static String format(IntrinsicDeclaration id) {
        return String.format(FUNCTION_SIGNATURE_FORMAT
                // Comment
                ,getComment(id)
                // Return type &equals;
                ,getReturn(id)
                // Function Declaration
                ,id.getName()
                // Function Parameters
                ,getParameters(id));
    }

    private static String getComment(IntrinsicDeclaration id) {
        String description = id.getDescription().trim();
        if (description.isEmpty()) {
            return ""; //$NON-NLS-1$
        }

        StringBuilder comment = new StringBuilder(COMMENT_PREFIX);

        String[] splitted = description.split(" "); //$NON-NLS-1$
        int wCount = splitted.length - 1;
        int lineLength = 0;
        StringBuilder line = new StringBuilder();
        for (int w = 0, lineCount = 0; w <= wCount; lineLength++, w++) {
            String word = splitted[w];
            line.append(word).append(' ');
            lineLength += word.length();
            if (lineLength > COMMENT_LINE_LENGTH || w == wCount) {
                comment.append(lineCount == 0 ? ' ' : COMMENT_LINE_PREFIX).append(line).append(w < wCount ? LF : ""); //$NON-NLS-1$
                line.setLength(0);
                lineLength = 0;
                lineCount++;
            }
        }

        comment.append(COMMENT_POSTFIX);
        return comment.toString();
    }

    private static String getReturn(IntrinsicDeclaration id) {
        String retType = id.getReturnType();
        String returnExpression = ""; //$NON-NLS-1$
        if (!"void".equals(retType)) { //$NON-NLS-1$
            returnExpression = String.format("%s = ", retType); //$NON-NLS-1$
        }

        return returnExpression;
    }

    private static String getParameters(IntrinsicDeclaration id) {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(id.getParameterTypesAsString()).append(')');
        return sb.toString();
    }
}
