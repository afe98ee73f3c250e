/*
 * Stand-in for prfimportdll, the native 4GL form parser (a Windows DLL) behind zenderen.MaskImporter
 * (PduiBuilder -import and "Importieren..."). It reads a .per file and answers through
 * MaskImporter.externalParser(String, StringBuffer) the record stream that MaskImporter.doImport
 * reads: number of records, width and height of the screen in cells, one record per field, label
 * and line end of the SCREEN section, then the screen records (SCREEN RECORD in INSTRUCTIONS) and
 * the function keys (KEYS section: F5 = "Text"). On failure it answers false with the error text.
 * Read from ATTRIBUTES: the column name, REQUIRED, UPSHIFT, DOWNSHIFT, AUTONEXT, NOENTRY,
 * INVISIBLE (password), PICTURE, INCLUDE, WIDGET="COMBO"/"BUTTON" and CONFIG="<key> ..." (hot key).
 * A tag repeated below itself (screen array) gives one field with that many lines. The bytes of
 * the file are taken as ISO-8859-1 characters. Build: stubs/prfimport/build.sh.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "zenderen_MaskImporter.h"

enum { NOENTRY = 1, COMBO = 2, BUTTON = 4, REQUIRED = 8, UPSHIFT = 16, DOWNSHIFT = 32, AUTONEXT = 64, INVISIBLE = 128 };

typedef struct { char *b; size_t n, cap; } Buf;
typedef struct {
    char tag[64], table[64], name[64], mask[128], hotkey[32], inc[16][2][64];
    int ninc, x, y, w, lines, flags;
} Field;
typedef struct { int type, field, x, y, n; const char *text; } Record;

static Field myFields[256];
static int myFieldCount;
static Record myRecords[2048];
static int myRecordCount;
static char *p;
static char tk[1024];

static void put(Buf *o, const char *s, size_t n)
{
    if (o->n + n + 1 > o->cap)
        o->b = realloc(o->b, o->cap = (o->n + n + 1) * 2);
    memcpy(o->b + o->n, s, n);
    o->b[o->n += n] = 0;
}

static void putInt(Buf *o, int i)
{
    char t[16];
    put(o, t, sprintf(t, "%d\n", i));
}

static void putStr(Buf *o, const char *s, size_t n)
{
    char t[24];
    put(o, t, sprintf(t, "%d ", (int)n));
    put(o, s, n);
    put(o, "\n", 1);
}

static int isWordChar(char c)
{
    return c && (isalnum((unsigned char)c) || (unsigned char)c > 127 || strchr("_.*-", c));
}

/* Next token of the sections after the screen: 'w' word, 's' quoted string, 0 end, else the character. */
static int next(void)
{
    int n = 0;
    for (;;)
    {
        while (isspace((unsigned char)*p))
            p++;
        if ((p[0] == '-' && p[1] == '-') || *p == '#')
            while (*p && *p != '\n') p++;
        else if (*p == '{')
            while (*p && *p++ != '}');
        else
            break;
    }
    if (!*p)
        return 0;
    if (*p == '"' || *p == '\'')
    {
        char q = *p++;
        for (; *p && *p != q; p++)
            if (n < 1023) tk[n++] = *p;
        if (*p) p++;
        tk[n] = 0;
        return 's';
    }
    if (!isWordChar(*p))
    {
        tk[0] = *p, tk[1] = 0;
        return *p++;
    }
    for (; isWordChar(*p); p++)
        if (n < 1023) tk[n++] = *p;
    tk[n] = 0;
    return 'w';
}

static void copy(char *to, size_t size, const char *from, size_t n)
{
    if (n >= size) n = size - 1;
    memcpy(to, from, n);
    to[n] = 0;
}

static Field *field(const char *tag, size_t n)
{
    char t[64];
    copy(t, sizeof t, tag, n);
    for (int i = 0; i < myFieldCount; i++)
        if (!strcasecmp(myFields[i].tag, t))
            return &myFields[i];
    if (myFieldCount == 256)
        return NULL;
    Field *f = &myFields[myFieldCount++];
    memset(f, 0, sizeof *f);
    strcpy(f->tag, t);
    strcpy(f->name, t);
    return f;
}

/* ATTRIBUTES: tag = [table.]column [, attribute]... ; */
static int attribute(int t)
{
    Field *f = field(tk, strlen(tk));
    if (next() != '=' || next() != 'w' || !f)
        return next();
    char *dot = strrchr(tk, '.');
    copy(f->table, sizeof f->table, tk, dot ? (size_t)(dot - tk) : 0);
    strcpy(f->name, dot ? dot + 1 : tk);
    t = next();
    while (t && t != ';')
    {
        if (t != 'w') { t = next(); continue; }
        char kw[32];
        copy(kw, sizeof kw, tk, strlen(tk));
        static const char *flags[] = { "NOENTRY", "", "", "REQUIRED", "UPSHIFT", "DOWNSHIFT", "AUTONEXT", "INVISIBLE" };
        for (int i = 0; i < 8; i++)
            if (!strcasecmp(kw, flags[i])) f->flags |= 1 << i;
        if ((t = next()) != '=')
            continue;
        t = next();
        if (t == '(' && !strcasecmp(kw, "INCLUDE"))
        {
            for (int to = 0; (t = next()) && t != ')';)
                if (t == 'w' && !strcasecmp(tk, "TO"))
                    to = 1;
                else if ((t == 'w' || t == 's') && to && f->ninc)
                    copy(f->inc[f->ninc - 1][1], 64, tk, strlen(tk)), to = 0;
                else if ((t == 'w' || t == 's') && f->ninc < 16)
                {
                    copy(f->inc[f->ninc][0], 64, tk, strlen(tk));
                    strcpy(f->inc[f->ninc][1], f->inc[f->ninc][0]);
                    f->ninc++;
                }
        }
        if (t == 's' && !strcasecmp(kw, "PICTURE"))
            copy(f->mask, sizeof f->mask, tk, strlen(tk));
        if (t == 's' && !strcasecmp(kw, "WIDGET"))
            f->flags |= !strcasecmp(tk, "COMBO") ? COMBO : !strcasecmp(tk, "BUTTON") ? BUTTON : 0;
        if (t == 's' && !strcasecmp(kw, "CONFIG"))
            copy(f->hotkey, sizeof f->hotkey, tk, strcspn(tk, " "));
        t = next();
    }
    return next();
}

/* INSTRUCTIONS: SCREEN RECORD name[dim] (table.column, table.*, ...) */
static int screenRecord(Buf *records, int *count)
{
    Buf names = { 0 };
    char name[64];
    int dim = 1, n = 0, t;
    if (next() != 'w' || strcasecmp(tk, "RECORD") || next() != 'w')
        return next();
    copy(name, sizeof name, tk, strlen(tk));
    if ((t = next()) == '[' && next() == 'w')
        dim = atoi(tk), next(), t = next();
    while (t == '(' || t == ',' || t == 'w')
    {
        char *dot = strrchr(tk, '.');
        if (t == 'w' && dot && !strcmp(dot, ".*"))
        {
            for (int i = 0; i < myFieldCount; i++)
                if (!strncasecmp(myFields[i].table, tk, dot - tk) && !myFields[i].table[dot - tk])
                    putStr(&names, myFields[i].name, strlen(myFields[i].name)), n++;
        }
        else if (t == 'w')
            putStr(&names, dot ? dot + 1 : tk, strlen(dot ? dot + 1 : tk)), n++;
        t = next();
    }
    putStr(records, name, strlen(name));
    putInt(records, dim);
    putInt(records, n);
    if (n) put(records, names.b, names.n);
    free(names.b);
    (*count)++;
    return t == ')' ? next() : t;
}

static void addRecord(int type, int fieldIndex, const char *text, int n, int x, int y)
{
    if (myRecordCount < 2048)
        myRecords[myRecordCount++] = (Record){ type, fieldIndex, x, y, n, text };
}

/* Walks the lines between "{" and "}" of the SCREEN section: labels, [fields] and line ends. */
static void screen(char *s, char *end, int *width, int *height)
{
    for (int y = 0; s < end; y++)
    {
        int len = strcspn(s, "\r\n"), c = 0;
        while (c < len)
        {
            if (s[c] == '[')
            {
                for (int from = ++c; c <= len; from = ++c)
                {
                    while (c < len && s[c] != ']' && s[c] != '|') c++;
                    int a = from, b = c;
                    while (a < b && s[a] == ' ') a++;
                    while (b > a && s[b - 1] == ' ') b--;
                    Field *f = field(s + a, b - a);
                    if (f && f->lines && f->x == from && f->y + f->lines == y)
                        f->lines++;
                    else if (f && !f->lines)
                    {
                        f->x = from, f->y = y, f->w = c - from, f->lines = 1;
                        addRecord(1, f - myFields, NULL, 0, from, y);
                    }
                    if (c >= len || s[c] == ']') break;
                }
                c++;
            }
            else if (s[c] == ' ')
                c++;
            else
            {
                int from = c;
                while (c < len && s[c] != '[' && !(s[c] == ' ' && (c + 1 == len || s[c + 1] == ' ' || s[c + 1] == '[')))
                    c++;
                addRecord(2, 0, s + from, c - from, from, y);
            }
        }
        addRecord(0, 0, NULL, 0, 0, y);
        while (len > 0 && s[len - 1] == ' ') len--;
        if (len > *width) *width = len;
        *height = y + 1;
        s += strcspn(s, "\n");
        if (*s) s++;
    }
}

static jboolean answer(JNIEnv *env, jobject stream, Buf *o, jboolean result)
{
    jchar *chars = malloc((o->n + 1) * sizeof(jchar));
    for (size_t i = 0; i < o->n; i++)
        chars[i] = (unsigned char)o->b[i];
    jstring s = (*env)->NewString(env, chars, (jsize)o->n);
    jclass c = (*env)->GetObjectClass(env, stream);
    (*env)->CallObjectMethod(env, stream,
        (*env)->GetMethodID(env, c, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), s);
    free(chars);
    free(o->b);
    return result;
}

JNIEXPORT jboolean JNICALL Java_zenderen_MaskImporter_externalParser(JNIEnv *env, jclass cls, jstring filename, jobject stream)
{
    Buf o = { 0 }, records = { 0 }, keys = { 0 };
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *in = fopen(name, "rb");
    char msg[1200];
    if (!in)
    {
        snprintf(msg, sizeof msg, "Datei %s kann nicht gelesen werden", name);
        (*env)->ReleaseStringUTFChars(env, filename, name);
        put(&o, msg, strlen(msg));
        return answer(env, stream, &o, JNI_FALSE);
    }
    fseek(in, 0, SEEK_END);
    long size = ftell(in);
    char *text = calloc(size + 1, 1);
    rewind(in);
    size = fread(text, 1, size, in);
    fclose(in);

    /* SCREEN [SIZE h BY w] { ... } */
    int t, width = 0, height = 0, recordCount = 0, keyCount = 0, mode = 0;
    char *s = NULL, *end = NULL;
    for (p = text; (t = next()) && !(t == 'w' && !strcasecmp(tk, "SCREEN")););
    if (t && (s = strchr(p, '{')))
    {
        s += strcspn(s, "\n");
        for (end = *s ? ++s : s; *end && end[strspn(end, " \t")] != '}'; end += strcspn(end, "\n"), end += *end != 0);
        p = *end ? end + strspn(end, " \t") + 1 : end;
    }
    if (!s || !*end)
    {
        snprintf(msg, sizeof msg, "%s: kein SCREEN-Abschnitt { ... } gefunden", name);
        (*env)->ReleaseStringUTFChars(env, filename, name);
        free(text);
        put(&o, msg, strlen(msg));
        return answer(env, stream, &o, JNI_FALSE);
    }
    (*env)->ReleaseStringUTFChars(env, filename, name);

    myFieldCount = myRecordCount = 0;
    for (t = next(); t;)
    {
        if (t == 'w' && (!strcasecmp(tk, "ATTRIBUTES") || !strcasecmp(tk, "INSTRUCTIONS") || !strcasecmp(tk, "KEYS") || !strcasecmp(tk, "END")))
        {
            mode = toupper((unsigned char)tk[0]);
            t = next();
        }
        else if (t == 'w' && mode == 'A')
            t = attribute(t);
        else if (t == 'w' && mode == 'I' && !strcasecmp(tk, "SCREEN"))
            t = screenRecord(&records, &recordCount);
        else if (t == 'w' && mode == 'K')
        {
            char key[32];
            copy(key, sizeof key, tk, strlen(tk));
            if ((t = next()) == '=' && (t = next()) == 's')
            {
                putStr(&keys, key, strlen(key));
                putStr(&keys, tk, strlen(tk));
                keyCount++;
                t = next();
            }
        }
        else
            t = next();
    }
    screen(s, end, &width, &height);

    putInt(&o, myRecordCount);
    putInt(&o, width);
    putInt(&o, height);
    for (int i = 0; i < myRecordCount; i++)
    {
        Record *r = &myRecords[i];
        Field *f = &myFields[r->field];
        putInt(&o, r->type);
        if (r->type == 2)
        {
            putStr(&o, r->text, r->n);
            putInt(&o, r->x);
            putInt(&o, r->y);
        }
        else if (r->type == 1)
        {
            putStr(&o, f->name, strlen(f->name));
            putInt(&o, f->x);
            putInt(&o, f->y);
            putInt(&o, f->w);
            for (int b = 1; b <= INVISIBLE; b <<= 1)
                putInt(&o, (f->flags & b) != 0);
            putInt(&o, f->lines);
            putStr(&o, f->hotkey, strlen(f->hotkey));
            putStr(&o, f->mask, strlen(f->mask));
            putInt(&o, f->ninc);
            for (int k = 0; k < f->ninc; k++)
                putStr(&o, f->inc[k][0], strlen(f->inc[k][0])), putStr(&o, f->inc[k][1], strlen(f->inc[k][1]));
            putInt(&o, 0); /* field specific keys: none in a .per */
        }
    }
    putInt(&o, recordCount);
    if (recordCount) put(&o, records.b, records.n);
    putInt(&o, keyCount);
    if (keyCount) put(&o, keys.b, keys.n);
    free(records.b);
    free(keys.b);
    free(text);
    return answer(env, stream, &o, JNI_TRUE);
}
