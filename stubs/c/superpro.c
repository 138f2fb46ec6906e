/*
 * Stand-in for the USB hardware key and its driver, which are not available here. It implements
 * only the natives of rainbow.SentinelSuperpro that rainbow.HardwareKeyConnector calls. The key's
 * 64 cells of 16 bits live in library/superpro.key (128 bytes, cell n in bytes 2n and 2n+1,
 * little-endian), relative to the working directory as SentinelSuperpro.PATH is. No such file
 * means no key is plugged in. Passwords and the developer id are not checked. No key file ships
 * with the repository; a blank key (128 zero bytes) reads as not activated.
 */
#include <jni.h>
#include <stdio.h>

#define SP_SUCCESS                  0
#define SP_UNIT_NOT_FOUND           3
#define SP_INVALID_MEMORY_ADDRESS   5
#define SP_IO_COMMUNICATIONS_ERROR  13
#define SP_INVALID_PARAMETER        16

#define NUM_KEY_CELLS 64
#define KEY_BYTES     (2 * NUM_KEY_CELLS)
#define KEY_FILE      "library/superpro.key"

/* Reads the whole key; SP_UNIT_NOT_FOUND when it is not plugged in. */
static int read_key(unsigned char key[KEY_BYTES])
{
    FILE *f = fopen(KEY_FILE, "rb");
    size_t n;

    if (f == NULL)
        return SP_UNIT_NOT_FOUND;
    n = fread(key, 1, KEY_BYTES, f);
    fclose(f);
    return n == KEY_BYTES ? SP_SUCCESS : SP_IO_COMMUNICATIONS_ERROR;
}

/* Stores one cell: read the whole key, change the cell, write the key back. */
static int write_cell(jint addr, jint data)
{
    unsigned char key[KEY_BYTES];
    FILE *f = fopen(KEY_FILE, "r+b");
    int status = SP_SUCCESS;

    if (f == NULL)
        return SP_UNIT_NOT_FOUND;
    if (fread(key, 1, KEY_BYTES, f) != KEY_BYTES)
        status = SP_IO_COMMUNICATIONS_ERROR;
    else if (addr < 0 || addr >= NUM_KEY_CELLS)
        status = SP_INVALID_MEMORY_ADDRESS;
    else
    {
        key[2 * addr] = (unsigned char)(data & 0xFF);
        key[2 * addr + 1] = (unsigned char)((data >> 8) & 0xFF);
        if (fseek(f, 0L, SEEK_SET) != 0 || fwrite(key, 1, KEY_BYTES, f) != KEY_BYTES)
            status = SP_IO_COMMUNICATIONS_ERROR;
    }
    if (fclose(f) != 0 && status == SP_SUCCESS)
        status = SP_IO_COMMUNICATIONS_ERROR;
    return status;
}

JNIEXPORT jint JNICALL Java_rainbow_SentinelSuperpro_RNBOsproFormatPacket
    (JNIEnv *env, jobject self, jbyteArray packet, jint size)
{
    return SP_SUCCESS;
}

JNIEXPORT jint JNICALL Java_rainbow_SentinelSuperpro_RNBOsproInitialize
    (JNIEnv *env, jobject self, jbyteArray packet)
{
    return SP_SUCCESS;
}

JNIEXPORT jint JNICALL Java_rainbow_SentinelSuperpro_RNBOsproFindFirstUnit
    (JNIEnv *env, jobject self, jbyteArray packet, jint unit_type)
{
    unsigned char key[KEY_BYTES];

    return read_key(key);
}

JNIEXPORT jint JNICALL Java_rainbow_SentinelSuperpro_RNBOsproRead
    (JNIEnv *env, jobject self, jbyteArray packet, jint addr, jintArray data)
{
    unsigned char key[KEY_BYTES];
    jint cell;
    int status = read_key(key);

    if (status != SP_SUCCESS)
        return status;
    if (addr < 0 || addr >= NUM_KEY_CELLS)
        return SP_INVALID_MEMORY_ADDRESS;
    if (data == NULL || (*env)->GetArrayLength(env, data) < 1)
        return SP_INVALID_PARAMETER;
    cell = key[2 * addr] | (key[2 * addr + 1] << 8);
    (*env)->SetIntArrayRegion(env, data, 0, 1, &cell);
    return SP_SUCCESS;
}

JNIEXPORT jint JNICALL Java_rainbow_SentinelSuperpro_RNBOsproWrite
    (JNIEnv *env, jobject self, jbyteArray packet, jint addr, jint data, jint checksum,
     jbyte grabPort)
{
    return write_cell(addr, data);
}

JNIEXPORT jint JNICALL Java_rainbow_SentinelSuperpro_RNBOsproOverwrite
    (JNIEnv *env, jobject self, jbyteArray packet, jint addr, jint data, jint ovwrite,
     jint new_rd, jint new_wrt, jbyte grabPort)
{
    return write_cell(addr, data);
}
