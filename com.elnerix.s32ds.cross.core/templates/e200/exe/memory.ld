/* Memory of $(projectName) on the core of $(DEVICE_NAME) ($(toolchain)) */
MEMORY
{
	flash : ORIGIN = $(FLASH_START), LENGTH = $(FLASH_LENGTH)K
	ram   : ORIGIN = $(RAM_START), LENGTH = $(RAM_LENGTH)K
}
